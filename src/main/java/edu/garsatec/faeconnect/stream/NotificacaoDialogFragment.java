/*
 * Shows the user's notifications in a WebView dialog and reacts when the page reports a tap on
 * one. The page calls onNotificationClick on the bridge named notificacaoService: a "view" action
 * switches the activity's main fragment, and a "post" action opens that post in the stream list.
 * The dialog closes after every tap, and building it clears the app's launcher badge count through
 * ShortcutBadger.
 */
package edu.garsatec.faeconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import edu.garsatec.faeconnect.MainActivity;
import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.html.CustomWebViewClient;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificacaoDialogFragment extends DialogFragment {

    /**
     * The stream list that shows a post picked from a notification; it is filled from the
     * constructor, or from the activity's current fragment when that fragment is a stream list.
     */
    private StreamListFragment streamListFragment;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; it leaves the
     * stream list to be found in onCreateDialog.
     */
    public NotificacaoDialogFragment() {
    }

    public NotificacaoDialogFragment(StreamListFragment streamListFragment) {
        this.streamListFragment = streamListFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(NotificacaoDialogFragment.STYLE_NORMAL, R.style.Dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Notificações");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.notificacoes, null);

        WebView webview = (WebView) view.findViewById(R.id.notificacoes_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.setWebViewClient(new CustomWebViewClient(getActivity()));
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // A tap outside the dialog closes it as well as the OK button.
        dialog.setCanceledOnTouchOutside(true);

        CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
        // Recreated through the empty constructor, the list takes the stream that the activity shows.
        if (streamListFragment == null && ((MainActivity) getActivity()).getCurrentFragment() instanceof StreamListFragment) {
            streamListFragment = (StreamListFragment) ((MainActivity) getActivity()).getCurrentFragment();
        }
        // Built after the dialog exists because the bridge closes it; the host activity must be a
        // MainActivity or the cast fails.
        webview.addJavascriptInterface(new NotificacaoJavascriptInterface(dialog, (MainActivity) getActivity(), streamListFragment), "notificacaoService");

        webview.loadUrl("https://campus.example/connect/www/notificacoes.html");

        // The badge is cleared each time the dialog is built, whether or not the page loads.
        ShortcutBadger.removeCount(getContext());

        return dialog;
    }

    /**
     * Static, so it holds no hidden reference to the fragment; the dialog, activity and stream
     * list it uses are all passed into the constructor.
     */
    public static class NotificacaoJavascriptInterface {

        private Dialog dialog;
        private MainActivity mainActivity;
        private StreamListFragment streamListFragment;

        public NotificacaoJavascriptInterface(Dialog dialog, MainActivity mainActivity, StreamListFragment streamListFragment) {
            this.dialog = dialog;
            this.mainActivity = mainActivity;
            this.streamListFragment = streamListFragment;
        }

        @JavascriptInterface
        public void onNotificationClick(String acao, final String valor) {

            if ("view".equals(acao) && valor != null) {
                // For "view", valor is the name handed straight to changeMainFragment.
                mainActivity.changeMainFragment(valor);
            } else if ("post".equals(acao) && valor != null) {
                // valor is "idPost,idTipoPost"
                String[] parts = valor.split(",");
                // For valor "12,3", idPost is "12" and idTipoPost is "3"; "12" or "1,2,3" split
                // into other counts and are ignored.
                if (parts != null && parts.length == 2) {
                    final String idPost = parts[0];
                    final String idTipoPost = parts[1];

                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            streamListFragment.showPost(idPost, idTipoPost);
                        }
                    });
                }
            }

            // Runs for every call, so an unknown action or a malformed valor still closes the
            // dialog.
            dialog.cancel();
        }
    }
}

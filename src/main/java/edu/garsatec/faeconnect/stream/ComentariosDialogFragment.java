/*
 * Shows the comments of one post in a WebView and lets the user add a new one below them.
 * onCreateDialog reads the post id from the arguments, hands it to the page under the script name
 * localVars, and stores the WebView, post id and text field in fields that adicionarComentario and
 * its result handler read later. A new comment goes out as an asynchronous POST, and on success
 * the page's own buscarComentarios function is run to refresh the list without reloading the page.
 */
package edu.garsatec.faeconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.html.CustomWebViewClient;
import edu.garsatec.faeconnect.js.JavascriptVars;
import edu.garsatec.faeconnect.json.http.JsonResult;
import edu.garsatec.faeconnect.json.http.JsonResultHandler;
import edu.garsatec.faeconnect.json.http.PostAsyncTask;
import edu.garsatec.faeconnect.json.http.PostRequest;
import edu.garsatec.faeconnect.xml.AppFactory;

public class ComentariosDialogFragment extends DialogFragment {

    private WebView webview;
    private String postId;
    private TextView txtNovoComentario;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must set arguments holding "postId" before the dialog is shown; the rest of
        // the class sends this value as is.
        postId = getArguments().getString("postId");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Comentários");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog attaches the view itself through
        // setView.
        View view = inflater.inflate(R.layout.stream_comentarios, null);

        webview = (WebView) view.findViewById(R.id.comentarios_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.setWebViewClient(new CustomWebViewClient(getActivity()));
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);

        JavascriptVars jsVars = new JavascriptVars();
        // String.valueOf turns a missing id into the text "null", which is what the page would
        // then read.
        jsVars.put("postId", String.valueOf(postId));
        // Added before loadUrl because an interface only becomes visible to script from the next
        // page load on.
        webview.addJavascriptInterface(jsVars, "localVars");

        Button cmdNovoComentario = (Button) view.findViewById(R.id.cmd_novo_comentario);
        cmdNovoComentario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adicionarComentario();
            }
        });

        txtNovoComentario = (TextView) view.findViewById(R.id.txt_novo_comentario);

        ImageView imgNovoComentario = (ImageView) view.findViewById(R.id.img_novo_comentario);
        // Needs AppFactory.currentPerfil to be set; Picasso loads the user's own photo into the
        // avatar beside the input box asynchronously.
        Picasso.with(getActivity()).load(AppFactory.currentPerfil.getFoto()).into(imgNovoComentario);

        webview.loadUrl("https://campus.example/connect/www/stream-comentarios.html");

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // ADJUST_RESIZE shrinks the dialog when the keyboard opens, so the input box stays in
        // view.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void
    onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void adicionarComentario() {
        String texto = txtNovoComentario.getText().toString();
        // Whitespace-only input such as "   " trims to length 0 and gets the toast instead of a
        // request.
        if (texto != null && texto.trim().length() > 0) {
            PostRequest request = new PostRequest("https://campus.example/apps/portal2/json/stream/adicionarComentario");
            request.addParam("postId", postId);
            // The text goes out untrimmed, with any leading and trailing spaces kept.
            request.addParam("texto", texto);
            // The box is cleared as soon as the request is built, before the server answers.
            txtNovoComentario.setText("");
            new PostAsyncTask(new JsonResultHandler() {
                @Override
                public void onJsonResult(JsonResult result) {
                    onAdicionarComentarioResult(result);
                }
            }, getActivity()).execute(request);
        } else {
            Toast.makeText(getActivity(), "Informe o texto do comentário", Toast.LENGTH_SHORT).show();
        }
    }

    private void onAdicionarComentarioResult(JsonResult result) {
        // A null result, or one with neither success nor error, does nothing.
        if (result != null) {
            if (result.hasSuccess()) {
                // A javascript: URL runs the function inside the page that is already loaded
                // instead of navigating away.
                webview.loadUrl("javascript:buscarComentarios()");
            } else if (result.hasError()) {
                Toast.makeText(webview.getContext(), "Não foi possível acessar este Recurso! Verifique sua conexão com a Internet e tente novamente!", Toast.LENGTH_LONG).show();
            }
        }
    }

}

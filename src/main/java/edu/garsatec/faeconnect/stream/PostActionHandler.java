/*
 * Carries out the action attached to a post's button when it is tapped, driven by the action
 * object's "type". A "link" opens the URL in an outside app when "rel" is "external" and otherwise
 * in the app's HtmlActivity; "links" opens a dialog listing several links; "openAsHTML" shows the
 * given HTML in a WebView dialog. Unknown types do nothing, and a missing key ends the click with
 * a logged JSONException.
 */
package edu.garsatec.faeconnect.stream;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import edu.garsatec.faeconnect.MainActivity;
import edu.garsatec.faeconnect.html.HtmlActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PostActionHandler implements View.OnClickListener {

    private JSONObject action;
    /**
     * context starts activities, and mainActivity supplies the fragment manager that the dialogs
     * are shown with.
     */
    private Context context;
    private MainActivity mainActivity;

    public PostActionHandler(JSONObject action, Context context, MainActivity mainActivity) {
        this.action = action;
        this.context = context;
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        try {
            String type = action.getString("type");
            if ("link".equals(type)) {
                String link = action.getString("link");
                // "rel" is optional; when it is missing or holds any other value, the link opens
                // inside the app.
                if (action.has("rel") && "external".equals(action.getString("rel"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Não foi possível acessar este link! Tente novamente mais tarde!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent(context, HtmlActivity.class);
                    intent.putExtra("htmlFile", link);
                    // "label" is required here: without it a JSONException is thrown before the
                    // activity starts, so the tap does nothing.
                    intent.putExtra("title", action.getString("label"));
                    context.startActivity(intent);
                }
            } else if ("links".equals(type)) {
                PostLinksDialogFragment dialogFragment = new PostLinksDialogFragment();
                Bundle bundle = new Bundle();
                // The whole action goes across as a string, since JSONObject is not Serializable;
                // the dialog parses it back and reads its "links" array.
                bundle.putSerializable("actionString", action.toString());
                dialogFragment.setArguments(bundle);
                dialogFragment.show(mainActivity.getSupportFragmentManager(), "PostLinksDialogFragment");
            } else if ("openAsHTML".equals(type) && action.has("html")) {
                String html = action.getString("html");
                PostWebViewDialogFragment webViewDialogFragment = new PostWebViewDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("html", html);
                webViewDialogFragment.setArguments(bundle);
                webViewDialogFragment.show(mainActivity.getSupportFragmentManager(), "PostWebViewDialogFragment");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lists the links of one post action and opens the one the user picks in an outside app.
 * onCreateDialog parses the action string from the arguments, keeps its "links" array in a field
 * and shows each entry's label; linkClick reads that field to find the URL for the tapped row.
 */
package edu.garsatec.faeconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostLinksDialogFragment extends DialogFragment {

    private JSONArray links;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Links");

        try {
            // Any failure here, such as no arguments, bad JSON or a link without "label", is
            // caught below and leaves a dialog with only its title.
            String actionString = getArguments().getString("actionString");
            if (actionString != null) {
                JSONObject action = new JSONObject(actionString);
                links = action.getJSONArray("links");
                int cont = links.length();

                // Labels are built in array order, so the tapped row index is also the index into
                // links.
                String[] labels = new String[cont];
                for (int i = 0; i < cont; i++) {
                    labels[i] = links.getJSONObject(i).getString("label");
                }

                builder.setItems(labels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        linkClick(which);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.create();
    }

    private void linkClick(int which) {
        try {
            // links is null when parsing failed, and the bound check keeps an index outside the
            // array from being used.
            if (links != null && which < links.length()) {
                JSONObject link = links.getJSONObject(which);
                // Entries without a "link" key are skipped with no message.
                if (link != null && link.has("link")) {
                    String url = link.getString("link");
                    if (url != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            // Also catches ActivityNotFoundException, thrown when no app can open the URL, and
            // shows the toast.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Não foi possível acessar este link", Toast.LENGTH_SHORT).show();
        }
    }
}

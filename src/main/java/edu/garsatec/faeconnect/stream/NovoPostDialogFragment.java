/*
 * Lets the user write a post of at most 140 characters and choose which of their groups may see
 * it. Building the dialog starts a GET for the user's groups; their names fill the MultiSpinner,
 * and each change of selection is mapped back to group objects in gruposSelecionados. Publishing
 * checks the groups and the text, then POSTs the text with the chosen groups' codes and names
 * joined by semicolons. A successful answer shows the server's message, closes the dialog and
 * reloads the stream list; the enviando flag blocks a second send while one is in flight.
 */
package edu.garsatec.faeconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import edu.garsatec.faeconnect.MainActivity;
import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.json.http.GetAsyncTask;
import edu.garsatec.faeconnect.json.http.JsonResult;
import edu.garsatec.faeconnect.json.http.JsonResultHandler;
import edu.garsatec.faeconnect.json.http.PostAsyncTask;
import edu.garsatec.faeconnect.json.http.PostRequest;
import edu.garsatec.faeconnect.util.MultiSpinner;
import edu.garsatec.faeconnect.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovoPostDialogFragment extends DialogFragment {

    private EditText txtComentario;
    private StreamListFragment streamListFragment;
    private MultiSpinner gruposSpinner;
    private JSONArray grupos;
    /**
     * Three states: null means no usable choice (groups not loaded yet, or every group unticked),
     * an empty list means groups loaded with none ticked, which is sent as all groups, and a
     * non-empty list holds the ticked groups.
     */
    private List<JSONObject> gruposSelecionados = null;
    /**
     * True from the moment a save request is sent until its answer is handled.
     */
    private boolean enviando = false;

    public NovoPostDialogFragment() {
    }

    public NovoPostDialogFragment(StreamListFragment streamListFragment) {
        this.streamListFragment = streamListFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(NovoPostDialogFragment.STYLE_NORMAL, R.style.Dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Novo Post");
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.publicar, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.novo_post, null);

        txtComentario = (EditText) view.findViewById(R.id.txt_comentario);
        // Removes the text box's background, calling setBackground when hasJellyBean is true and
        // the older setBackgroundDrawable otherwise.
        if (Utils.hasJellyBean()) {
            txtComentario.setBackground(null);
        } else {
            txtComentario.setBackgroundDrawable(null);
        }

        gruposSpinner = (MultiSpinner) view.findViewById(R.id.spinner_grupos);
        // Until this answer arrives gruposSelecionados stays null, so tapping publish only shows
        // the choose-groups message.
        new GetAsyncTask(new JsonResultHandler() {
            @Override
            public void onJsonResult(JsonResult result) {
                onGruposResult(result);
            }
        }, getActivity()).execute("https://campus.example/apps/portal2/json/perfil/grupos");

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // The positive button gets its listener here so the dialog stays open when validation fails
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(okButtonClickListener);
            }
        });


        return dialog;
    }

    private void onGruposResult(JsonResult result) {
        // Both success and an array are needed; an error shows a toast, and a result with neither
        // does nothing.
        if (result.hasSuccess() && result.hasJsonArray()) {
            try {
                // Switching from null to an empty list makes all groups the default choice before
                // the user touches the spinner.
                gruposSelecionados = new ArrayList<JSONObject>();
                grupos = result.getJsonArray();
                List<String> nomes = new ArrayList<String>();
                // Names keep the same order as grupos, so spinner position i matches grupos index
                // i, which setGruposSelecionados relies on.
                for (int i = 0; i < grupos.length(); i++) {
                    String nome = grupos.getJSONObject(i).getString("nome");
                    nomes.add(nome);
                }
                gruposSpinner.setItems(nomes, "Todos os meus Grupos;", new MultiSpinner.MultiSpinnerListener() {
                    public void onItemsSelected(boolean[] selected) {
                        setGruposSelecionados(selected);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (result.hasError()) {
            Toast.makeText(txtComentario.getContext(), "Não foi possível acessar este Recurso! Verifique sua conexão com a Internet e tente novamente!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the spinner's flags back to groups by index: flags {false, true, true} pick grupos
     * entries 1 and 2. When no flag is true the field becomes null, so enviar refuses to publish
     * until a group is ticked again.
     */
    private void setGruposSelecionados(boolean[] selected) {
        gruposSelecionados = new ArrayList<JSONObject>();
        boolean temSelecionado = false;
        try {
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    JSONObject grupo = grupos.getJSONObject(i);
                    gruposSelecionados.add(grupo);
                    temSelecionado = true;
                }
            }
            if (!temSelecionado) {
                gruposSelecionados = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned when the fragment is constructed, so it already exists when the show listener
     * attaches it to the button.
     */
    private View.OnClickListener okButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            enviar(getDialog());
        }
    };

    private void enviar(DialogInterface di) {
        // A second tap while the post is being saved sends nothing.
        if (enviando) {
            return;
        }

        String errorMessage = null;

        // Checks run in a fixed order, groups first, then empty text, then length, and only the
        // first failure is reported.
        if (gruposSelecionados == null) {
            errorMessage = "Escolha quais os grupos que poderão visualizar este Post";
        } else {
            String texto = txtComentario.getText().toString();
            if (texto != null && texto.trim().length() > 0) {
                // The limit counts the trimmed text, while the untrimmed text is sent: 138
                // characters followed by 5 spaces passes.
                if (texto.trim().length() > 140) {
                    errorMessage = "Sua mensagem deve ter no máximo 140 caracteres!";
                } else {
                    // gruposSelecionados is non-null here, so these come back non-null unless a
                    // group lacks the field.
                    String codigos = getGruposCampo("codigo");
                    String nomes = getGruposCampo("nome");
                    PostRequest request = new PostRequest("https://campus.example/apps/portal2/mural/save");
                    request.addParam("texto", texto);
                    request.addParam("codigos", codigos);
                    request.addParam("nomes", nomes);
                    request.addParam("origem", "json");
                    // Set just before the request starts; onPostSaveResult clears it whatever the
                    // outcome.
                    enviando = true;
                    new PostAsyncTask(new JsonResultHandler() {
                        @Override
                        public void onJsonResult(JsonResult result) {
                            onPostSaveResult(result);
                        }
                    }, getActivity()).execute(request);
                }
            } else {
                errorMessage = "Digite sua mensagem!";
            }
        }

        if (errorMessage != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void onPostSaveResult(JsonResult result) {
        // Cleared first so that after a failure the user can tap publish again.
        enviando = false;
        if (result.hasSuccess() && result.hasJsonObject()) {
            try {
                // A success without a "mensagem" string throws, and the catch falls through to the
                // failure toast below.
                String mensagem = result.getJsonObject().getString("mensagem");
                Toast.makeText(txtComentario.getContext(), mensagem, Toast.LENGTH_SHORT).show();
                // The dialog may have been closed before the answer came.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                if (getStreamListFragment() != null) {
                    getStreamListFragment().reloadStream();
                }

                // Leaves before the failure toast, which is reached only when something above did
                // not succeed.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Toast.makeText(txtComentario.getContext(), "Não foi possível criar o seu Post, tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
    }

    /**
     * When no stream list was passed in, takes the activity's current fragment if it is one and
     * keeps it in the field; it can still return null.
     */
    public StreamListFragment getStreamListFragment() {
        if (streamListFragment == null
                && getActivity() != null && getActivity() instanceof MainActivity) {
            Fragment fragment = ((MainActivity) getActivity()).getCurrentFragment();
            if (fragment != null && fragment instanceof StreamListFragment) {
                streamListFragment = (StreamListFragment) fragment;
            }
        }
        return streamListFragment;
    }

    private String getGruposCampo(String campo) {
        String s = null;
        if (gruposSelecionados != null) {
            try {
                if (gruposSelecionados.size() == 0) {
                    if (campo.equals("codigo")) {
                        s = "Todos;";
                    } else {
                        s = "Todos os meus grupos;";
                    }
                } else {
                    s = "";
                    for (JSONObject grupo : gruposSelecionados) {
                        s += grupo.getString(campo) + ";";
                    }
                }
            } catch (JSONException e) {
                s = null;
            }
        }
        return s;
    }
}

/*
 * Shows the server-supplied actions for one stream post as a list dialog and runs the chosen one
 * after the user confirms. setPost must be called before the dialog is shown: it fills two
 * parallel arrays of labels and codes from the post's options. onCreateDialog turns the labels
 * into list items, and executeOption asks for confirmation. callServer then sends a GET with the
 * post id and option code, shows the server's message and reloads the StreamListFragment passed in
 * through setStreamListFragment.
 */
package edu.garsatec.faeconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import edu.garsatec.faeconnect.json.http.GetAsyncTask;
import edu.garsatec.faeconnect.json.http.JsonResult;
import edu.garsatec.faeconnect.json.http.JsonResultHandler;
import edu.garsatec.faeconnect.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostOptionsDialogFragment extends DialogFragment {

	/**
	 * Item labels shown in the dialog; each index pairs with the server code at the same index in
	 * optionsCodigo.
	 */
	private String[] optionsNome;
	
	private String[] optionsCodigo;
	
	private String postId;
	
	private StreamListFragment streamListFragment;
	
	public PostOptionsDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Opções");
        
        // With no options set, the dialog shows only its title and no items.
        if(optionsNome != null){
        	builder.setItems(optionsNome, new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int which) {
           			// which is the index of the tapped item, which is also the index into both
           			// option arrays.
           			executeOption(which);
    		    }
        	});
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    /**
     * Must run before the dialog is created, since onCreateDialog reads the arrays built here. A
     * missing or empty options array leaves both arrays null, so the dialog shows no items.
     */
    public void setPost(JSONObject post) {
		if(post != null){
			try {
				postId = post.getString("id");
				
				JSONArray options = post.getJSONArray("options");
					
				if(options != null && options.length() > 0){
					optionsNome = new String[options.length()];
					optionsCodigo = new String[options.length()];
					
					for(int i=0; i<options.length(); i++){
						JSONObject option = options.getJSONObject(i);
						optionsNome[i] = option.getString("nome");
						optionsCodigo[i] = option.getString("codigo");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
    }
    
    private void executeOption(final int option) {
    	// Runs only with a known post and an index inside the code array. The label is put into
    	// the confirmation question, and nothing is sent until the user accepts.
    	if(postId != null && option >= 0 && option < optionsCodigo.length){
            final Context context = this.getActivity();
    		Utils.showAlertConfirm("Tem certeza que deseja " + optionsNome[option] + " este Post?", context, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callServer(option, context);
                }
            });
    	}
	}
    
    /**
     * Needs streamListFragment set. The spinner shows only where the stream has a swipe layout: the
     * large-screen ColumnListView has none.
     */
    private void callServer(int option, final Context context) {
		// The post id goes in the path and the chosen option code in the opcao query parameter.
		String url = String.format("https://portal.example/apps/portal2/json/stream/executarOpcao/%s/?opcao=%s", postId, optionsCodigo[option]);

		GetAsyncTask getAsyncTask = new GetAsyncTask(new JsonResultHandler() {						
			public void onJsonResult(JsonResult result) {
				// On success the server's mensagem text is shown and the stream reloads from page
				// 1, so the post's new state appears.
				if(result.hasSuccess() && result.hasJsonObject()){
					try {
						JSONObject obj = result.getJsonObject();
						Utils.showAlert(obj.getString("mensagem"), context);
						if(streamListFragment != null){
							streamListFragment.reloadStream();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					if (streamListFragment.getSwipeLayout() != null) {
						streamListFragment.getSwipeLayout().setRefreshing(false);
					}
					Utils.showAlert("Não foi possível executar esta operação! Tente novamente mais tarde!", context);
				}
			}
		}, streamListFragment.getActivity());
		// The spinner starts before the request is sent. On success the reload's own result
		// handling stops it; the failure branch stops it directly.
		if (streamListFragment.getSwipeLayout() != null) {
			streamListFragment.getSwipeLayout().setRefreshing(true);
		}
		getAsyncTask.execute(url);
    }

	public void setStreamListFragment(StreamListFragment streamListFragment) {
		this.streamListFragment = streamListFragment;
	}
}

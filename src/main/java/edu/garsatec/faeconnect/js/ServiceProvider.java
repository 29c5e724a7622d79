/*
 * Exposes native services to an HTML page through the JavaScript bridge: view changes, toasts,
 * alert dialogs, the current profile and a JSON result string. Native code puts data in place
 * first with setJsonResult and setCurrentLoadingContentListener. These two setters have no
 * @JavascriptInterface, so the page can read the result but not replace it. When the page has
 * finished loading its content, it calls onLoadContentEnd, which tells the registered listener.
 */
package edu.garsatec.faeconnect.js;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.model.Perfil;
import edu.garsatec.faeconnect.xml.AppFactory;

/**
 * Fornece os serviços nativos no View HTML.
 * 
 */
public class ServiceProvider {

	private Context context;
	private String jsonResult;
	private LoadingContentListener currentLoadingContentListener;
	
	public ServiceProvider(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void changeView(String viewName, String params) {
		// Navigation is handed to the main activity held statically by AppFactory, passing the
		// view name and its parameter string unchanged.
		AppFactory.mainActivity.changeMainFragment(viewName, params);
	}
	
	@JavascriptInterface
	public void showMessage(String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@JavascriptInterface
	public void showMessageAlert(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setMessage(text);
		// The dialog closes only through its OK button, which cancels it.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		
	}

	@JavascriptInterface
	public String getJsonResult() {
		return jsonResult;
	}

	public void setJsonResult(String jsonResult) {
		this.jsonResult = jsonResult;
	}
	
	/**
	 * Chamado pela pagina HTML que carrega conteudo quando este termina
	 * de carregar.
	 */
	@JavascriptInterface
	public void onLoadContentEnd() {
		// With no listener registered, the page's notice is simply dropped.
		if(currentLoadingContentListener != null) {
			currentLoadingContentListener.loadContentComplete();
		}
	}	
	
	@JavascriptInterface
	public Perfil getCurrentPerfil() {
		return AppFactory.currentPerfil;
	}

	public void setCurrentLoadingContentListener(
			LoadingContentListener currentLoadingContentListener) {
		this.currentLoadingContentListener = currentLoadingContentListener;
	}
	
	
}

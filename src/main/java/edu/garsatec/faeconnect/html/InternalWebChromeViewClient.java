/*
 * Bridges the WebView's browser-level requests to native Android UI: geolocation requests and
 * JavaScript alert() calls become native dialogs, and a progress view tracks page loading. The
 * context given to the constructor is used to build both dialogs, and the progress view is shown
 * or hidden on every progress update.
 */
package edu.garsatec.faeconnect.html;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.util.Utils;

/**
 * Usado para fazer funcionar a chamada aos dialogos nativos Android.
 * Necessário para os dialogos alert().
 */
public class InternalWebChromeViewClient extends WebChromeClient {
	
	private View mProgressContainer;
	private Context context;
	
	public InternalWebChromeViewClient(Context context, View progress) {
		super();
		this.context = context;
		this.mProgressContainer = progress;
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback) {
		Log.d("WEBVIEW_GPS", "O site pediu permissão! Origin: " + origin);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setMessage("O site " + origin + " deseja acessar sua localização. Permitir?");
		// Back presses and outside taps can't close the prompt, so the user has to answer through
		// one of the two buttons, and each button answers the callback.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The third argument, retain, is false in both buttons, so the choice is not
				// remembered and the same origin is asked again on its next request.
				callback.invoke(origin, true, false);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				callback.invoke(origin, false, false);
			}
		});
		builder.create().show();
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
        // Only full completion hides the view: progress 35 or 99 keeps it visible, 100 hides it.
        if(progress == 100) {
        	mProgressContainer.setVisibility(View.GONE);
        } else {
      	  mProgressContainer.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, progress);
    }
	
	@Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Our alert replaces the WebView's own, so the result is confirmed here and the page goes on.
		Utils.showAlert(message, this.context);
		result.confirm();
        return true;
    }
	
}

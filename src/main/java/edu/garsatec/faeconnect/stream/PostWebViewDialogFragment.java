/*
 * Displays a post's HTML body in a WebView inside an alert dialog and sends every link tap out of
 * that WebView. The HTML comes from the html argument and is loaded against the portal base URL.
 * PostWebViewClient picks where a tapped link goes: mailto links go to a mail app, file links are
 * ignored, and addresses accepted by Utils.verificaURLInstituicao open in HtmlActivity. Every
 * other link goes to an external viewer.
 */
package edu.garsatec.faeconnect.stream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.html.HtmlActivity;
import edu.garsatec.faeconnect.util.Utils;

public class PostWebViewDialogFragment extends DialogFragment {

	private WebView webview;
	
	/**
	 * Holds only the Context it is given, which it uses to start intents for tapped links.
	 */
	private static class PostWebViewClient extends WebViewClient{

		private Context context;
		
		public PostWebViewClient(Context context) {
			this.context = context;
		}
		
	    /**
	     * Every branch returns true, which cancels the WebView's own navigation. The tests run in
	     * order, so the institution check only sees URLs that are neither mailto nor file links.
	     */
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	if(url.startsWith("mailto:")){
	    		// ACTION_SENDTO with the mailto URI lets a mail app compose to that address; if no
	    		// app can take it, the exception is caught and a toast is shown instead.
	    		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	    		try {
	    			context.startActivity(i);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			Toast.makeText(context, "Não foi possível acessar este link! Tente novamente mais tarde!", Toast.LENGTH_LONG).show();
	    		}
	    		return true;
	    	}
	    	else if(url.startsWith("file://")){
	    		// Local file links are swallowed and nothing opens.
	    		return true;	    		
	    	}
	    	else if(Utils.verificaURLInstituicao(url)){
                // Institution URLs stay inside the app: HtmlActivity receives the address under
                // htmlFile, with a fixed title.
                Intent intent = new Intent(context, HtmlActivity.class);
                intent.putExtra("htmlFile", url);
                intent.putExtra("title", "Visualização");
                context.startActivity(intent);
                return true;
	    	}
	    	else{
	    	try{
	            // Any other link goes to whichever app handles ACTION_VIEW for it, and a failure
	            // shows the same toast as the mail branch.
	            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            context.startActivity(i);
	    	} catch(Exception e){
	    		e.printStackTrace();
	    		Toast.makeText(context, "Não foi possível acessar este link! Tente novamente mais tarde!", Toast.LENGTH_LONG).show();
	    	}
	            return true;
	    	}
	    }
	}
	
	public PostWebViewDialogFragment() {
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Requires an arguments Bundle carrying the post HTML under html; with no arguments set,
      // this line throws.
      String htmlData = getArguments().getString("html");
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle("Visualização");
      
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
          }
      });

      LayoutInflater inflater = getActivity().getLayoutInflater();
      
      View view = inflater.inflate(R.layout.stream_webview, null);
      
      webview = (WebView) view.findViewById(R.id.post_webview);
      // The Activity is the Context so the link intents can be started from it.
      webview.setWebViewClient(new PostWebViewClient(getActivity()));
      // The portal base URL lets relative links and images in the HTML resolve against the portal.
      // No history URL is given.
      webview.loadDataWithBaseURL("https://portal.example/apps/portal2/", htmlData, "text/html", "utf-8", null);
      
      // Inflate and set the layout for the dialog
      // Pass null as the parent view because its going in the dialog layout
      builder.setView(view);
      
      // Create the AlertDialog object and return it
      return builder.create();
  }
}

package edu.garsatec.faeconnect.html;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import edu.garsatec.faeconnect.util.Utils;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class CustomWebViewClient extends WebViewClient {

    private Context context;

    public CustomWebViewClient(Context context) {
	this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	// An openApp URL names an Android package in its 'android' query parameter; for example
	// .../openApp?android=com.example.app&ios=x gives com.example.app. If parsing throws, such as
	// when the URL has no query, the exception is printed and the URL falls through to the rules
	// below.
	if (url.contains("/openApp")) {
	    try {
		URL aURL = new URL(url);
		Map<String, String> queryPairs = new HashMap<String, String>();

		String[] pairs = aURL.getQuery().split("&");
		for (String pair : pairs) {
		    int idx = 0;
		    // Splits on every '='; a pair without '=' gets an empty value.
		    String[] aPair = pair.split("=");

		    String key = URLDecoder.decode(aPair[idx++], "UTF-8");
		    String value = "";
		    if (aPair.length > 1) {
			value = URLDecoder.decode(aPair[idx], "UTF-8");
		    }
		    queryPairs.put(key, value);
		}
		String p = queryPairs.get("android");
		// Opens the installed app; if it is not installed, tries the store app through a market:
		// URI and, when no app handles that, opens the store web page.
		Intent intent = context.getPackageManager()
			.getLaunchIntentForPackage(p);
		if (intent != null) {
		    context.startActivity(intent);
		} else {
		    try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + p)));
		    } catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id="
					+ p)));
		    }
		}
		return true;
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	if (url.startsWith("mailto:")) {
	    // SENDTO with the mailto URI lets a mail app fill in the recipient.
	    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	    try {
		context.startActivity(i);
	    } catch (ActivityNotFoundException e) {
		e.printStackTrace();
		Toast.makeText(context, "Não foi possível acessar este link! Tente novamente mais tarde!", Toast.LENGTH_LONG).show();
	    }
	    return true;
	}
	if (url.startsWith("file://"))
	    return false;
	else if (Utils.verificaURLInstituicao(url)) { // Interno
	    return false;
	} else { // Outros
	    if (url.contains("google.com") && !url.contains("urlRedirect=")) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
			Uri.parse(url));
		try {
		    context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		    e.printStackTrace();
		    Toast.makeText(context, "Não foi possível acessar este link! Tente novamente mais tarde!", Toast.LENGTH_LONG).show();
		}
		return true;
	    } else {
		try {
		    Intent myIntent = new Intent(Intent.ACTION_VIEW,
			    Uri.parse(url));
		    context.startActivity(myIntent);
		} catch (Exception e) {
		    e.printStackTrace();
		    Toast.makeText(
			    context,
			    "Não foi possível acessar este link! Tente novamente mais tarde!",
			    Toast.LENGTH_LONG).show();
		}
		return true;
	    }

	}
    }

}

/*
 * Reports a WebView's loading progress, page title and JavaScript alerts to an HtmlActivity and
 * its progress bar. The no-argument constructor leaves both fields null; progress updates are then
 * skipped, but title and alert handling still need the activity.
 */
package edu.garsatec.faeconnect.html;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import edu.garsatec.faeconnect.util.Utils;

public class ExternalWebChromeViewClient extends WebChromeClient {

	private ProgressBar progressBar;
	private HtmlActivity htmlActivity;

	public ExternalWebChromeViewClient() {
	}

	public ExternalWebChromeViewClient(ProgressBar progressBar, HtmlActivity htmlActivity) {
		this.progressBar = progressBar;
		this.htmlActivity = htmlActivity;
	}

	@Override
	public void onProgressChanged(WebView webView, int progress) {
		if (progressBar != null) {
			int shownProgress = progress;
			// Clamps to at least 10 so the bar never looks empty just after a load starts; the bar
			// is hidden at 100.
			if (shownProgress < 10) {
				shownProgress = 10;
			}
			progressBar.setProgress(shownProgress);
			progressBar.setVisibility(shownProgress == 100 ? View.GONE : View.VISIBLE);
		}
		super.onProgressChanged(webView, progress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		htmlActivity.setTitle(title);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Utils.showAlert(message, htmlActivity);
		// Confirming releases the page's alert() call, which otherwise blocks the script;
		// returning true stops the WebView from showing its own dialog.
		result.confirm();
		return true;
	}
}

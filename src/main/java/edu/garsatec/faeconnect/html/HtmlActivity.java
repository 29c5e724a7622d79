/*
 * Activity that shows a page or URL in a VideoEnabledWebView; HtmlViewCreator uses it for popup
 * views. onCreate sets up only the base activity unless AppFactory reports a loaded user.
 * Otherwise it reads 'htmlFile' and 'title' from the intent, wires a chrome client that drives the
 * progress bar and switches the window to full screen for video, and loads the page. Back presses
 * go first to the chrome client, then to the WebView history, then to the default handling. The
 * WebView is paused and resumed along with the activity.
 */
package edu.garsatec.faeconnect.html;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.util.Utils;
import edu.garsatec.faeconnect.xml.AppFactory;

public class HtmlActivity extends AppCompatActivity {

    private String htmlFile;
    private ProgressBar progressBar;

    private VideoEnabledWebChromeClient webChromeClient;
	private VideoEnabledWebView webView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// When no user is loaded the layout is never set and webView stays null.
	if (AppFactory.checkUserLoaded(this)) {
	    setContentView(R.layout.activity_html);

	    Bundle params = getIntent().getExtras();
	    if (params != null) {
		if (params.getString("htmlFile") != null) {
		    htmlFile = params.getString("htmlFile");
		}

		if (params.getString("title") != null) {
		    setTitle(params.getString("title"));
		}
	    }

	    getSupportActionBar().setHomeButtonEnabled(true);

	    // WEB
	    progressBar = (ProgressBar) findViewById(R.id.webview_progress);
		webView = (VideoEnabledWebView) findViewById(R.id.webview);
	    webView.getSettings().setUserAgentString(Utils.getHttpUserAgent(this));

		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

		// Same progress handling as ExternalWebChromeViewClient: values below 10 show as 10 so the
		// bar is never empty, and the bar hides at 100.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView, progressBar) {
			@Override
			public void onProgressChanged(WebView webView, int progress) {
				if (HtmlActivity.this.progressBar != null) {
					int shownProgress = progress;
					if (shownProgress < 10) {
						shownProgress = 10;
					}
					HtmlActivity.this.progressBar.setProgress(shownProgress);
					HtmlActivity.this.progressBar.setVisibility(shownProgress == 100 ? View.GONE : View.VISIBLE);
				}
				super.onProgressChanged(webView, progress);
			}
		};

		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				if (fullscreen) {
					getSupportActionBar().hide();
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else {
					getSupportActionBar().show();
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
			}
		});

		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new CustomWebViewClient(this));
	    webView.setDownloadListener(new CustomDownloadListener(this));
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setDomStorageEnabled(true);
	    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

	    if (htmlFile != null) {

		// http(s) URLs load directly; any other value is an asset path under www and loads only if
		// it has no '..' segment.
		if (htmlFile.startsWith("http://") || htmlFile.startsWith("https://")) {
		    webView.loadUrl(htmlFile);
		} else if (isInsideWwwFolder(htmlFile)) {
		    webView.loadUrl("file:///android_asset/www/" + htmlFile);
		}

		// A .pdf target closes the activity right after the load starts.
		if (htmlFile.endsWith(".pdf")) {
		    finish();
		}

	    }
	}

    }

    /**
     * Same traversal check as in BaseHtmlFragmentView: the query and fragment are cut, the rest is
     * percent-decoded with backslashes turned into slashes, and any '..' segment rejects the path.
     * For example 'docs/..%2Fx.html' decodes to 'docs/../x.html' and is rejected. The path must
     * not be null, which onCreate ensures before calling.
     */
    private static boolean isInsideWwwFolder(String path) {
	int end = path.length();
	int query = path.indexOf('?');
	if (query >= 0) {
	    end = query;
	}
	int hash = path.indexOf('#');
	if (hash >= 0 && hash < end) {
	    end = hash;
	}
	String decoded = Uri.decode(path.substring(0, end)).replace('\\', '/');
	for (String segment : decoded.split("/")) {
	    if (segment.trim().equals("..")) {
		return false;
	    }
	}
	return true;
    }

    public String getHtmlFile() {
	return htmlFile;
    }

    public void setHtmlFile(String htmlFile) {
	this.htmlFile = htmlFile;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.activity_html, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// The home button closes the activity instead of navigating up.
	if (item.getItemId() == android.R.id.home) {
	    finish();
	    return true;
	}

	if (item.getItemId() == R.id.item_webview_refresh) {
		webView.reload();
	    return true;
	}

	return super.onOptionsItemSelected(item);
    }

	@Override
	public void onBackPressed() {
		// Notify the VideoEnabledWebChromeClient, and handle it ourselves if it doesn't handle it
		if (!webChromeClient.onBackPressed()) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// Standard back button implementation (for example this could close the app)
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwarded so the WebView pauses together with the activity.
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
}

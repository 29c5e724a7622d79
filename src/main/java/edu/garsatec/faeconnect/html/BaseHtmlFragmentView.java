/*
 * Hosts an app page or a web URL in a WebView built in code, with a centered spinner overlay shown
 * while content loads. onCreateView reads the page path from the 'htmlFile' argument, builds the
 * layout and calls updateView. updateView shows the spinner, wires a ServiceProvider bridge for
 * local pages and loads the page. The spinner is hidden by loadContentComplete, which is
 * registered on that ServiceProvider as its LoadingContentListener. onStop writes the page
 * currently shown back into the arguments, so a recreated view reopens where the user left off.
 */
package edu.garsatec.faeconnect.html;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import edu.garsatec.faeconnect.js.LoadingContentListener;
import edu.garsatec.faeconnect.js.ServiceProvider;
import edu.garsatec.faeconnect.util.Utils;

import java.io.Serializable;

public class BaseHtmlFragmentView extends Fragment implements LoadingContentListener {

	/**
	 * Fixed id given to the spinner container so it can be found by id in the view tree.
	 */
	final static int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;

	private View mProgressContainer;
	protected WebView webview;
	private String htmlFile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle params = getArguments();
		if (params != null && params.getString("htmlFile") != null) {
			htmlFile = params.getString("htmlFile");
		}

		FragmentActivity context = getActivity();
		FrameLayout root = new FrameLayout(context);

		// Create the container that holds the progress indicator
		LinearLayout frame = new LinearLayout(context);
		frame.setId(INTERNAL_PROGRESS_CONTAINER_ID);

		frame.setOrientation(LinearLayout.VERTICAL);
		// Hidden at first; updateView makes it visible before each load.
		frame.setVisibility(View.GONE);
		frame.setGravity(Gravity.CENTER);

		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mProgressContainer = frame;

		webview = new WebView(this.getActivity().getApplicationContext());
		webview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webview.setVisibility(View.VISIBLE);
		webview.setLongClickable(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setUserAgentString(Utils.getHttpUserAgent(getActivity()));

		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		// Scale 1, together with wide viewport and overview mode, opens pages zoomed out to fit
		// the screen width.
		webview.setInitialScale(1);
		webview.setPadding(0, 0, 0, 0);
		webview.getSettings().setGeolocationEnabled(true);

		webview.setDownloadListener(new CustomDownloadListener(getActivity()));
		webview.setWebChromeClient(new InternalWebChromeViewClient(getActivity(), mProgressContainer));
		webview.setWebViewClient(new CustomWebViewClient(getActivity()));
		webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		webview.getSettings().setAllowUniversalAccessFromFileURLs(false);

		root.addView(webview);

		// Added after the WebView so the spinner frame draws on top of it in the FrameLayout.
		root.addView(mProgressContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// A null result means the first load carries no JSON result to the bridge.
		updateView(null);

		return root;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (webview.getUrl() != null) {
			htmlFile = webview.getUrl().replaceAll("file:///android_asset/www/", "");
			Bundle params = getArguments();
			if (params != null) {
				params.putString("htmlFile", htmlFile);
			}
		}
	}

	/**
	 * Shows the spinner and loads the page again; a non-null result is passed to the new
	 * ServiceProvider through its toString. Each call creates a new provider and, for local pages,
	 * registers it under the name 'localService'.
	 */
	public void updateView(Serializable results) {
		mProgressContainer.setVisibility(View.VISIBLE);

		ServiceProvider p = new ServiceProvider(getActivity());
		p.setCurrentLoadingContentListener(this);

		if (results != null) {
			p.setJsonResult(results.toString());
		}

		// Only the app's own pages get the bridge: an http(s) page is not handed it.
		if (!isExternal()) {
			webview.addJavascriptInterface(p, "localService");
		}

		CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
		if (isExternal()) {
			webview.loadUrl(htmlFile);
		} else if (isInsideWwwFolder(htmlFile)) {
			webview.loadUrl("file:///android_asset/www/" + htmlFile);
		}

	}

	@Override
	public void loadContentComplete() {
		// May be invoked off the main thread, so the view changes are posted to it.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressContainer.clearAnimation();
				mProgressContainer.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
			}
		});
	}

	private static boolean isInsideWwwFolder(String path) {
		if (path == null) {
			return true;
		}
		int end = path.length();
		int query = path.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int hash = path.indexOf('#');
		// Only moves the cut earlier, so a '#' that comes after the '?' changes nothing.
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

	private boolean isExternal() {
		return (htmlFile != null && (htmlFile.startsWith("http://") || htmlFile.startsWith("https://")));
	}
}

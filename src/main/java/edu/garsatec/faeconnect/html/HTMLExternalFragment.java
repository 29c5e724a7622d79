/*
 * Shows a URL in a bare WebView whose links go through CustomWebViewClient. The URL must be set
 * with setUrl before the view is created. It is kept in the saved state, so a recreated fragment
 * reloads the same page.
 */
package edu.garsatec.faeconnect.html;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class HTMLExternalFragment extends Fragment {
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A URL restored from saved state overrides any URL set earlier on the new instance.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
		}
		// Uses the container's context, so the fragment must be attached to a parent view.
		WebView webview = new WebView(container.getContext());
		webview.setLongClickable(false);
		webview.setWebViewClient(new CustomWebViewClient(getActivity()));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setAllowUniversalAccessFromFileURLs(false);

		webview.loadUrl(url);
		return webview;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

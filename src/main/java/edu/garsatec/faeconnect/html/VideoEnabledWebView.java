package edu.garsatec.faeconnect.html;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of HtmlActivity, whose full-screen video VideoEnabledWebChromeClient shows.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

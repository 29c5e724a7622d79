/*
 * Moves a web page's full-screen custom view, such as a playing video, into a separate container
 * and restores the normal layout afterwards. onShowCustomView hides the activity's normal view and
 * adds the page's view to the video container; onHideCustomView reverses both steps and tells the
 * WebView through its callback. isVideoFullscreen is the state shared by the two, so a hide with
 * no video shown does nothing. The activity forwards back presses to onBackPressed so back leaves
 * full screen first.
 */
package edu.garsatec.faeconnect.html;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows a page's custom view (a full-screen video) in the activity's video layout in place of its
 * usual layout, and tells the activity through ToggledFullscreenCallback.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	/**
	 * Supplied by the activity: the layout hidden during video, the container that holds the
	 * video, and the view shown while a video loads.
	 */
	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;

	/**
	 * videoView and videoViewCallback are set only while isVideoFullscreen is true and are cleared
	 * on hide.
	 */
	private boolean isVideoFullscreen;
	private View videoView;
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	/**
	 * Only the three layout views are kept; the web view and progress bar arguments are not
	 * stored.
	 */
	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
			VideoEnabledWebView webView, ProgressBar progressBar) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		isVideoFullscreen = true;
		videoView = view;
		videoViewCallback = callback;

		// The video container is filled to match its parent, so the video covers the whole area
		// the normal view occupied.
		activityNonVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);

		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		// Guards against a hide with no video shown, such as a second hide after back already
		// closed it.
		if (!isVideoFullscreen) {
			return;
		}
		isVideoFullscreen = false;

		activityVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.removeView(videoView);
		activityNonVideoView.setVisibility(View.VISIBLE);

		// Tells the WebView the custom view has been released, so it can resume normal rendering.
		if (videoViewCallback != null) {
			videoViewCallback.onCustomViewHidden();
		}
		videoView = null;
		videoViewCallback = null;

		// The listener is told after the layout is restored, so it sees the normal view already
		// visible.
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		return loadingView;
	}

	/**
	 * Leaves full screen and returns true when a video is shown; otherwise returns false, and the
	 * activity handles back itself.
	 */
	public boolean onBackPressed() {
		if (isVideoFullscreen) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}

/*
 * Hands WebView downloads to the system DownloadManager instead of loading the file in the page,
 * then shows a toast saying that the download started.
 */
package edu.garsatec.faeconnect.html;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.Toast;

public class CustomDownloadListener implements DownloadListener {
    private Context context;

    public CustomDownloadListener(Context context) {
	this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
	    String contentDisposition, String mimetype, long contentLength) {
	Uri source = Uri.parse(url);
	// Make a new request pointing to the file url

	DownloadManager.Request request = new DownloadManager.Request(source);

	// Copies the WebView's cookies for this URL onto the request, because DownloadManager fetches
	// the file outside the WebView and would otherwise lack the page's session.
	String cookie = CookieManager.getInstance().getCookie(url);

	if (cookie != null) {
	    request.addRequestHeader("Cookie", cookie);
	}

	request.allowScanningByMediaScanner();

	// Keeps the system notification visible while the download runs and after it completes.
	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

	DownloadManager dm = (DownloadManager) context
		.getSystemService(Context.DOWNLOAD_SERVICE);
	dm.enqueue(request);

	Toast.makeText(context, "O download do arquivo foi iniciado!",
		Toast.LENGTH_LONG).show();

    }

}

package edu.garsatec.faeconnect.json.http;

import android.content.Context;
import android.os.AsyncTask;

import edu.garsatec.faeconnect.util.Utils;
import edu.garsatec.faeconnect.xml.AppFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * GET de uma URL que responde JSON; o resultado vai para o handler na thread da interface.
 */
public class GetAsyncTask extends AsyncTask<String, Void, JsonResult> {

	private JsonResultHandler handler;
	private Context context;

	public GetAsyncTask(JsonResultHandler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected JsonResult doInBackground(String... urls) {
		return request(context, new HttpGet(urls[0]));
	}

	@Override
	protected void onPostExecute(JsonResult result) {
		handler.onJsonResult(result);
	}

	/**
	 * Sends the request through AppFactory's client, so the session cookie goes with it. A failed
	 * connection gives an error result with no body.
	 */
	static JsonResult request(Context context, HttpUriRequest request) {
		try {
			DefaultHttpClient client = AppFactory.getHttpClient(context);
			request.setHeader("User-Agent", Utils.getHttpUserAgent(context));
			HttpResponse response = client.execute(request);
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			return new JsonResult(response.getStatusLine().getStatusCode(), body);
		} catch (Exception e) {
			e.printStackTrace();
			return new JsonResult(0, "");
		}
	}
}

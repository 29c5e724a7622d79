/*
 * Sends a PostRequest's fields as a URL-encoded form on a background thread and hands the parsed
 * JSON result to the handler on the UI thread. Sending goes through GetAsyncTask.request, so POSTs
 * share the GET path's client, session cookies and user agent.
 */
package edu.garsatec.faeconnect.json.http;

import android.content.Context;
import android.os.AsyncTask;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * POST de um formulario (PostRequest) que responde JSON; o resultado vai para o handler na thread
 * da interface.
 */
public class PostAsyncTask extends AsyncTask<PostRequest, Void, JsonResult> {

	private JsonResultHandler handler;
	private Context context;

	public PostAsyncTask(JsonResultHandler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected JsonResult doInBackground(PostRequest... requests) {
		// Only the first request passed to execute is sent.
		HttpPost post = new HttpPost(requests[0].getUrl());
		// UTF-8 keeps accented field values intact in the encoded form.
		post.setEntity(new UrlEncodedFormEntity(requests[0].getParams(), StandardCharsets.UTF_8));
		// A connection failure comes back as a status-0 result, not as an exception.
		return GetAsyncTask.request(context, post);
	}

	@Override
	protected void onPostExecute(JsonResult result) {
		handler.onJsonResult(result);
	}
}

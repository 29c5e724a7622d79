/*
 * Holds the URL and form fields of one POST for PostAsyncTask.
 */
package edu.garsatec.faeconnect.json.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * URL and form fields of a POST sent by PostAsyncTask.
 */
public class PostRequest {

	private String url;
	/**
	 * Fields keep the order they were added, and adding a name twice sends it twice.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public PostRequest(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public String getUrl() {
		return url;
	}

	public List<NameValuePair> getParams() {
		return params;
	}
}

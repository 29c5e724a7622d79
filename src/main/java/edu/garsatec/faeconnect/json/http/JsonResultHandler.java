package edu.garsatec.faeconnect.json.http;

/**
 * Receives the result of a GetAsyncTask or PostAsyncTask on the UI thread.
 */
public interface JsonResultHandler {

	void onJsonResult(JsonResult result);
}

package edu.garsatec.faeconnect.json.http;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Resultado de uma requisicao JSON. Sucesso quando o servidor respondeu com status abaixo de 400;
 * erro quando a requisicao falhou ou o servidor recusou. O corpo, objeto ou lista, fica disponivel
 * nos dois casos.
 */
public class JsonResult {

	private boolean success;
	private JSONObject jsonObject;
	private JSONArray jsonArray;

	/**
	 * A body that is not JSON leaves both getJsonObject and getJsonArray null.
	 */
	public JsonResult(int status, String body) {
		success = status > 0 && status < 400;
		try {
			Object value = new JSONTokener(body).nextValue();
			if (value instanceof JSONObject) {
				jsonObject = (JSONObject) value;
			} else if (value instanceof JSONArray) {
				jsonArray = (JSONArray) value;
			}
		} catch (Exception e) {
			// not JSON
		}
	}

	public boolean hasSuccess() {
		return success;
	}

	public boolean hasError() {
		return !success;
	}

	public boolean hasJsonObject() {
		return jsonObject != null;
	}

	public boolean hasJsonArray() {
		return jsonArray != null;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}
}

package edu.garsatec.faeconnect.json;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter base sobre um JSONArray de objetos.
 */
public abstract class JsonAdapter extends BaseAdapter {

	protected Activity activity;
	protected LayoutInflater mInflater;
	private JSONArray data;

	public JsonAdapter(Activity activity, JSONArray data) {
		this.activity = activity;
		this.mInflater = activity.getLayoutInflater();
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends the items and redraws the list.
	 */
	public void add(JSONArray items) {
		for (int i = 0; i < items.length(); i++) {
			data.put(items.opt(i));
		}
		notifyDataSetChanged();
	}

	public void clean() {
		data = new JSONArray();
		notifyDataSetChanged();
	}

	/**
	 * The property as text, or null when the object lacks it or holds null.
	 */
	protected String getValueFromJson(JSONObject json, String property) {
		if (json == null || json.isNull(property)) {
			return null;
		}
		return json.optString(property);
	}
}

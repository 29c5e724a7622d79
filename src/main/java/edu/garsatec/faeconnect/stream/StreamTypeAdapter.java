/*
 * Lists stream post types in the action bar's navigation dropdown, each row showing the type's
 * "nome".
 */
package edu.garsatec.faeconnect.stream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import edu.garsatec.faeconnect.json.JsonAdapter;

import org.json.JSONArray;

/**
 * Post types in the action bar's list navigation, each shown by its "nome".
 */
public class StreamTypeAdapter extends JsonAdapter {

    public StreamTypeAdapter(FragmentActivity activity, JSONArray data) {
        super(activity, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, since every row is the same single TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        // A type without "nome" shows an empty row, as setText(null) shows no text.
        view.setText(getValueFromJson(getItem(position), "nome"));
        return view;
    }
}

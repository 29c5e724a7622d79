/*
 * Turns each object of a JSON array into a list row. When a ListItemRenderer is set, getView walks
 * that renderer tree recursively: "hbox"/"vbox" nodes become linear layouts that hold their
 * children, "text" nodes become text views, and "img" nodes become image views. Without a renderer
 * it builds a fixed row with an icon and two lines of text, and the first line is read from
 * labelField. A new view tree is built on every call.
 */
package edu.garsatec.faeconnect.json;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.xml.data.ListItemRenderer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter JSON > ListItem que utiliza a classe ListItemRenderer para gerar views dinamicas.
 * 
 *
 */
public class JsonListItemRendererAdapter extends JsonAdapter {
	
	private ListItemRenderer itemRenderer;
	
	/**
	 * Name of the JSON property shown as the first line of the default row, when no renderer is
	 * set.
	 */
	private String labelField = "nome";
	
	public JsonListItemRendererAdapter(Activity activity, JSONArray data, ListItemRenderer itemRenderer) {
		super(activity, data);
		this.itemRenderer = itemRenderer;
	}
	
	private View getViewFromItemRenderer(int position, View convertView, ViewGroup parent, ListItemRenderer itemRenderer, JSONObject jsonObj) {
		View retorno = null;
		
		// Any type other than hbox, vbox, text or img leaves the result null.
		if ("hbox".equals(itemRenderer.getType()) || "vbox".equals(itemRenderer.getType())) {
			retorno = mInflater.inflate(R.layout.list_item_linear_layout, null);
			if ("hbox".equals(itemRenderer.getType())) {
				 ((LinearLayout) retorno).setOrientation(LinearLayout.HORIZONTAL);
			} else {
				 ((LinearLayout) retorno).setOrientation(LinearLayout.VERTICAL);
			}
			
			retorno.setPadding(10, 4, 10, 4);
		} else if ("text".equals(itemRenderer.getType())) {

			TextView textView = new TextView(activity);
			
			String texto = null;
			// "prop" is checked before "text": with params {prop: "nome", text: "x"} the row shows
			// the item's "nome" value, while {text: "x"} shows the fixed text "x" and neither key
			// gives an empty string.
			if (itemRenderer.getParams().containsKey("prop")) {
				String propertyName = (String) itemRenderer.getParams().get("prop");
				texto = getValueFromJson(jsonObj, propertyName);
			} else if (itemRenderer.getParams().containsKey("text")) {
				texto = (String) itemRenderer.getParams().get("text");
			} else {
				texto = "";
			}
			
			textView.setText(texto);
			
			retorno = textView;
		} else if ("img".equals(itemRenderer.getType())) {
			ImageView imageView = new ImageView(activity);
			// The launcher icon is set first, so it stays when there is no "prop" or its value is
			// null. It is also shown until Picasso replaces it with the downloaded image.
			imageView.setImageResource(R.drawable.ic_launcher);
			
			if (itemRenderer.getParams().containsKey("prop")) {
				String url = getValueFromJson(jsonObj, (String)itemRenderer.getParams().get("prop"));
				if (url != null) {
					Picasso.with(activity)
							.load(url)
							.into(imageView);
				}
			}
			
			retorno = imageView;
		}
		
		// Only layout nodes get children; every child is built against the same JSON object, so
		// nested nodes all read from one item.
		if (retorno != null && retorno instanceof ViewGroup) {
			for (ListItemRenderer childItemRenderer : itemRenderer.getChilds()) {
				View childView = getViewFromItemRenderer(position, convertView, parent, childItemRenderer, jsonObj);
				((ViewGroup)retorno).addView(childView);
				
			}
		}
		
		return retorno;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (itemRenderer != null) {
			return getViewFromItemRenderer(position, convertView, parent, itemRenderer, getItem(position));
		} else {
		
			LinearLayout listItem = new LinearLayout(activity);
			listItem.setOrientation(LinearLayout.HORIZONTAL);
			listItem.setPadding(10, 10, 10, 10);
			
			try {
				JSONObject item = getItem(position);
				
				//ICON
				ImageView imageView = new ImageView(activity);
				imageView.setImageResource(R.drawable.ic_launcher);
				listItem.addView(imageView);
				
				//LABELS
				LinearLayout labels = new LinearLayout(activity);
				labels.setOrientation(LinearLayout.VERTICAL);
				labels.setPadding(10, 0, 10, 0);
				listItem.addView(labels);
				
				TextView labelView = new TextView(activity);
				// getString throws when the item lacks labelField. The catch then skips both text
				// lines, leaving a row with the icon and an empty labels layout.
				labelView.setText( item.getString(labelField) );
				labels.addView(labelView);
				
				TextView secondLineView = new TextView(activity);
				// The second line always shows the same fixed text, whatever the item holds.
				secondLineView.setText("texto2");
				labels.addView(secondLineView);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return listItem;
		}
	}

	public String getLabelField() {
		return labelField;
	}

	public void setLabelField(String labelField) {
		this.labelField = labelField;
	}


}

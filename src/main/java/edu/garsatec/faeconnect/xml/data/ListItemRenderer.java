package edu.garsatec.faeconnect.xml.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One node of the tree that JsonListItemRendererAdapter turns into an item view: a type (hbox,
 * vbox, text, img), its params (prop, text) and its children.
 */
public class ListItemRenderer {

	private String type;
	private Map<String, Object> params = new HashMap<String, Object>();
	private List<ListItemRenderer> childs = new ArrayList<ListItemRenderer>();

	public ListItemRenderer(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public List<ListItemRenderer> getChilds() {
		return childs;
	}
}

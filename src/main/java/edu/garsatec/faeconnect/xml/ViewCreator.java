package edu.garsatec.faeconnect.xml;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.w3c.dom.Element;

/**
 * A view declared in the XML configuration: it builds the fragment, or names the activity, that
 * shows it.
 */
public abstract class ViewCreator {

	/**
	 * How MainActivity opens the view: in its content, as an activity of its own, or as the logout.
	 */
	public enum ViewType {
		FRAGMENT, ACTIVITY, LOGOUT
	}

	private String id;
	private String title;
	private String type;

	/**
	 * Arguments of the fragment, or extras of the activity, that shows the view.
	 */
	public Bundle getParameters() {
		Bundle params = new Bundle();
		params.putString("title", title);
		return params;
	}

	public abstract Class<?> getClassActivity();

	public abstract Fragment createFragment(Object params);

	public abstract void parse(Element element, XMLParser parser);

	public abstract ViewType getViewType();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}
}

package edu.garsatec.faeconnect.html;

import edu.garsatec.faeconnect.xml.XMLParser;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * An options-menu item of an html view: it opens another view or runs a script in the page.
 */
public class HtmlSubMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label;
	private String view;
	private String script;

	/**
	 * Reads the label, view and script attributes.
	 */
	public void parse(Element element, XMLParser parser) {
		label = element.getAttribute("label");
		view = element.getAttribute("view");
		script = element.getAttribute("script");
	}

	public String getLabel() {
		return label;
	}

	public String getView() {
		return view;
	}

	public String getScript() {
		return script;
	}
}

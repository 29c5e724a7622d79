/*
 * Describes an HTML view read from the app's XML and produces what is needed to show it: an
 * HTMLFragment for inline use or HtmlActivity for popups. parse fills in the page path, the popup
 * flag and the submenus. createFragment stores the caller's parameter, and getParameters then
 * appends it to the page path in the arguments bundle, along with the title and this object
 * itself.
 */
package edu.garsatec.faeconnect.html;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import edu.garsatec.faeconnect.xml.ViewCreator;
import edu.garsatec.faeconnect.xml.XMLParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HtmlViewCreator extends ViewCreator implements Serializable {

	/**
	 * Instances travel through Bundles as Serializable, so this value must not change for them to
	 * be read back.
	 */
	private static final long serialVersionUID = -8465693344748032218L;

	private boolean popup;

	private Object params;
	private String htmlFile;
	private List<HtmlSubMenu> submenus = new ArrayList<HtmlSubMenu>();

	@Override
	public Bundle getParameters() {
		Bundle params = new Bundle();
		if (this.params != null) {
			// The parameter's string form is appended as it is, so 'page.html' plus '?id=5' gives
			// 'page.html?id=5'; the parameter is only set once createFragment has run.
			params.putString("htmlFile", this.htmlFile + this.params);
		} else {
			params.putString("htmlFile", this.htmlFile);
		}
		params.putString("title", super.getTitle());
		params.putSerializable("viewCreator", this);
		return params;
	}

	@Override
	public Class<?> getClassActivity() {
		return HtmlActivity.class;
	}

	@Override
	public void parse(Element viewElement, XMLParser parser) {
		if (viewElement.hasAttribute("popup")) {
			// Only the exact string 'true' turns popup on; any other value turns it off.
			popup = "true".equals(viewElement.getAttribute("popup"));
		}

		NodeList htmlList = viewElement.getElementsByTagName("html");

		if (htmlList.getLength() > 0) {
			Element htmlElement = (Element) htmlList.item(0);
			if (htmlElement.hasAttribute("src")) {
				// The page comes from the src attribute or, failing that, from the trimmed text of
				// the first child node; blank text leaves htmlFile unset.
				this.htmlFile = htmlElement.getAttribute("src");
			} else if (htmlElement.getChildNodes().getLength() >= 1 && htmlElement.getChildNodes().item(0) != null) {

				String html = htmlElement.getChildNodes().item(0).getNodeValue();

				if (html != null && html.trim().length() > 0) {
					this.htmlFile = html.trim();
				}
			}

			// Submenus are read only when an html element exists; getElementsByTagName matches
			// submenu elements at any depth, in document order, and that order fixes their menu
			// indexes.
			NodeList subMenuList = viewElement.getElementsByTagName("submenu");
			for (int i = 0; i < subMenuList.getLength(); i++) {
				Element submenuElement = (Element) subMenuList.item(i);
				HtmlSubMenu subMenu = new HtmlSubMenu();
				subMenu.parse(submenuElement, parser);
				submenus.add(subMenu);
			}
		}
	}

	@Override
	public Fragment createFragment(Object parameter) {
		this.params = parameter;
		return new HTMLFragment();
	}

	public List<HtmlSubMenu> getSubmenus() {
		return submenus;
	}

	@Override
	public ViewType getViewType() {
		// Popup views open as HtmlActivity; all others open as HTMLFragment.
		if (popup) {
			return ViewType.ACTIVITY;
		}
		return ViewType.FRAGMENT;
	}

}

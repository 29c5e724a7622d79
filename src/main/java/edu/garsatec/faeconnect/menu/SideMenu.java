package edu.garsatec.faeconnect.menu;

import edu.garsatec.faeconnect.model.Perfil;

import org.w3c.dom.Element;

/**
 * An item of the side menu: its label, the view it opens and the menu id that the profile must
 * hold to see it.
 */
public class SideMenu {

	private String id;
	private String label;
	private String view;
	private int menuPosition;

	/**
	 * Reads the id, label and view attributes of a menus/menu/item element.
	 */
	public void parse(Element element, Perfil perfil) {
		id = element.getAttribute("id");
		label = element.getAttribute("label");
		view = element.getAttribute("view");
	}

	public boolean checkAccess(Perfil perfil) {
		return perfil.checkAccess(id);
	}

	public String getView() {
		return view;
	}

	public void setMenuPosition(int menuPosition) {
		this.menuPosition = menuPosition;
	}

	@Override
	public String toString() {
		return label;
	}
}

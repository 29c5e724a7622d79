/*
 * Reads the app's XML layout into a side menu for the current profile type and a map of view
 * creators keyed by view id. load must run after initLogin, because it dereferences
 * AppFactory.currentPerfil. The document also needs menus and views elements. Views keep their XML
 * order, which getFirstView relies on.
 */
package edu.garsatec.faeconnect.xml;

import edu.garsatec.faeconnect.html.HtmlViewCreator;
import edu.garsatec.faeconnect.menu.SideMenu;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewManagerCreator {
	
	private Map<String, ViewCreator> views;
	private List<SideMenu> menuList;
	
	public ViewManagerCreator() {
		views = new LinkedHashMap<String, ViewCreator>();
		menuList = new LinkedList<SideMenu>();
	}
	
	/**
	 * The first view in the XML, as the map keeps insertion order. An empty map makes next() throw.
	 */
	public ViewCreator getFirstView() {
		if (views != null) {
			return views.values().iterator().next();
		}
		
		return null;
	}
	
	/**
	 * Each call appends to menuList and views without clearing them first.
	 */
	public void load(InputStream inputStream) {
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(inputStream);
		SideMenu sideMenu;

		String tipoPerfil = AppFactory.currentPerfil.getTipo();
		if (tipoPerfil != null) {
			// The first menu whose tipo equals the profile's type wins; later matches are ignored.
			NodeList menuNodes = ((Element) doc.getElementsByTagName("menus").item(0)).getElementsByTagName("menu");

			Element profileMenu = null;
			for (int j = 0; j < menuNodes.getLength(); j++) {
				Element menuElement = (Element) menuNodes.item(j);

				if (tipoPerfil.equals(menuElement.getAttribute("tipo"))) {
					profileMenu = menuElement;
					break;
				}
			}

			if (profileMenu != null) {
				// getElementsByTagName also returns item elements nested deeper inside the menu.
				NodeList itemNodes = profileMenu.getElementsByTagName("item");

				for (int i = 0; i < itemNodes.getLength(); i++) {
					Element itemElement = (Element) itemNodes.item(i);

					if (itemElement.hasAttribute("not-android") && "true".equals(itemElement.getAttribute("not-android"))) {
						continue;
					}

					sideMenu = new SideMenu();
					sideMenu.parse(itemElement, AppFactory.currentPerfil);
					// The position is the item's index among all items, skipped ones included. For
					// example, if item 0 is not-android, the next item still gets position 1.
					sideMenu.setMenuPosition(i);

					// Items the profile cannot access are parsed but not kept.
					if (sideMenu.checkAccess(AppFactory.currentPerfil)) {
						menuList.add(sideMenu);
					}
				}
			}
		}
		
		NodeList viewNodes = ((Element) doc.getElementsByTagName("views").item(0)).getElementsByTagName("view");        
       
        for (int i = 0; i < viewNodes.getLength(); i++) {
        	Element viewElement = (Element) viewNodes.item(i);
        	
        	String id = viewElement.getAttribute("id");
        	String type = viewElement.getAttribute("type");
        	String title = viewElement.getAttribute("title");
        	
        	ViewCreator viewCreator = null;
        	
        	// Only html and native produce a creator; fragmentList and any other type are left out
        	// of the map.
        	if ("html".equals(type)) {
        		viewCreator = new HtmlViewCreator();
            } else if ("fragmentList".equals(type)) {
                // fragmentList não é suportado no Android
        	} else if ("native".equals(type)) {
        		viewCreator = new NativeFragmentViewCreator();
        	}
        	
        	if (viewCreator != null) {
    			viewCreator.setId(id);
    			viewCreator.setTitle(title);
    			viewCreator.setType(type);
    			
    			viewCreator.parse(viewElement, parser);
    			
    			// A repeated id replaces the earlier creator but keeps that id's original place in
    			// the insertion order.
    			this.views.put(id, viewCreator);
    		}
        }
	}
	
	public Map<String, ViewCreator> getViews() {
		return views;
	}
	
	public ViewCreator getViewCreator(String id) {
		return views.get(id);
	}

	public List<SideMenu> getMenuList() {
		return menuList;
	}
	
	
	
}

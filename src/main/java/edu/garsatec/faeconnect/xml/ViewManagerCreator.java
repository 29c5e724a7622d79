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
	 * Needs a non-null currentPerfil and a document with "menus" and "views" elements, or it
	 * throws. Calling it twice appends the menus again.
	 */
	public void load(InputStream inputStream) {
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(inputStream);
		SideMenu sm;

		String tipoPerfil = AppFactory.currentPerfil.getTipo();
		if (tipoPerfil != null) {
			NodeList msnl = ((Element) doc.getElementsByTagName("menus").item(0)).getElementsByTagName("menu");

			Element mItem = null;
			for (int j = 0; j < msnl.getLength(); j++) {
				Element me = (Element) msnl.item(j);

				// The first menu whose tipo equals the profile type wins. With no match, no side
				// menus are added.
				if (tipoPerfil.equals(me.getAttribute("tipo"))) {
					mItem = me;
					break;
				}
			}

			if (mItem != null) {
				NodeList mits = mItem.getElementsByTagName("item");

				for (int i = 0; i < mits.getLength(); i++) {
					Element ms = (Element) mits.item(i);

					if (ms.hasAttribute("not-android") && "true".equals(ms.getAttribute("not-android"))) {
						continue;
					}

					sm = new SideMenu();
					sm.parse(ms, AppFactory.currentPerfil);
					// The position is the index among all items, skipped ones included, so
					// positions can have gaps.
					sm.setMenuPosition(i);

					if (sm.checkAccess(AppFactory.currentPerfil)) {
						menuList.add(sm);
					}
				}
			}
		}
		
		NodeList vsnl = ((Element) doc.getElementsByTagName("views").item(0)).getElementsByTagName("view");        
       
        for (int i = 0; i < vsnl.getLength(); i++) {
        	Element ve = (Element) vsnl.item(i);
        	
        	String id = ve.getAttribute("id");
        	String type = ve.getAttribute("type");
        	String title = ve.getAttribute("title");
        	
        	ViewCreator vi = null;
        	
        	// Unknown types and fragmentList get no creator and are left out of views.
        	if ("html".equals(type)) {
        		vi = new HtmlViewCreator();
            } else if ("fragmentList".equals(type)) {
                // fragmentList não é suportado no Android
        	} else if ("native".equals(type)) {
        		vi = new NativeFragmentViewCreator();
        	}
        	
        	if (vi != null) {
    			vi.setId(id);
    			vi.setTitle(title);
    			vi.setType(type);
    			
    			vi.parse(ve, parser);
    			
    			// A repeated id replaces the earlier creator. A view with no id is stored under
    			// the empty string.
    			this.views.put(id, vi);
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

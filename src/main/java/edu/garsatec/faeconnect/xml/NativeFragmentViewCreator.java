/*
 * Supplies a StreamListFragment for a native view entry and passes on any non-null params. It
 * marks the view as LOGOUT instead of FRAGMENT when its first controller element has the id sair,
 * and it offers no activity class.
 */
package edu.garsatec.faeconnect.xml;

import androidx.fragment.app.Fragment;

import edu.garsatec.faeconnect.stream.StreamListFragment;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NativeFragmentViewCreator extends ViewCreator{

	private String controllerId;
	private ViewType viewType = ViewType.FRAGMENT;
	
	@Override
	public Class getClassActivity() {
		return null;
	}

	@Override
	public Fragment createFragment(Object params) {
		StreamListFragment fragment = new StreamListFragment();
		
		if (params != null) {
			fragment.setParams(params);
		}
		
		return fragment;
	}
	
	@Override
	public void parse(Element element, XMLParser parser) {
		// getElementsByTagName searches all descendants, so only the first controller in document
		// order counts. With no controller, the type stays FRAGMENT.
		NodeList controllers = element.getElementsByTagName("controller");
		
		if (controllers != null && controllers.getLength() > 0) {
			Element controller = (Element) controllers.item(0);
			
			if (controller != null) {
				controllerId = null;
				if(controller.hasAttribute("id")) {
					controllerId = controller.getAttribute("id");
				}
				
				if ("sair".equals(controllerId)) {
					viewType = ViewType.LOGOUT;
				}
			}
		}
	}
	
	@Override
	public ViewType getViewType() {		
		return viewType;
	}
}

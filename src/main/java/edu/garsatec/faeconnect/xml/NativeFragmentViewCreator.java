package edu.garsatec.faeconnect.xml;

import androidx.fragment.app.Fragment;

import edu.garsatec.faeconnect.stream.StreamListFragment;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Always yields a StreamListFragment and no activity. A controller id of "sair" marks the view as
 * LOGOUT.
 */
public class NativeFragmentViewCreator extends ViewCreator{

	private String controllerId;
	private ViewType viewType = ViewType.FRAGMENT;
	
	@Override
	public Class getClassActivity() {
		return null;
	}

	@Override
	public Fragment createFragment(Object params) {
		StreamListFragment f = new StreamListFragment();
		
		if (params != null) {
			f.setParams(params);
		}
		
		return f;
	}
	
	@Override
	public void parse(Element element, XMLParser parser) {
		// Only the first controller element is read. The search covers all descendants, not just
		// direct children.
		NodeList nc = element.getElementsByTagName("controller");
		
		if (nc != null && nc.getLength() > 0) {
			Element ec = (Element) nc.item(0);
			
			if (ec != null) {
				controllerId = null;
				if(ec.hasAttribute("id")) {
					controllerId = ec.getAttribute("id");
				}
				
				// Once set to LOGOUT, a later parse never sets viewType back to FRAGMENT.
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

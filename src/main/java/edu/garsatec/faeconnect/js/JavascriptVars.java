/*
 * Holds named values in a map that a page can read and write through the JavaScript bridge, so
 * values can be shared between native code and pages.
 */
package edu.garsatec.faeconnect.js;

import android.webkit.JavascriptInterface;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JavascriptVars implements Serializable{
		
	private static final long serialVersionUID = -8168568736537834477L;
	private Map<String, Object> vars = new HashMap<String, Object>();
	
	@JavascriptInterface
	public Object get(String name) {
		return vars.get(name);
	}
	
	@JavascriptInterface
	public String getString(String name) {
		Object ret = get(name);
		// A missing name gives null rather than the text "null"; any other value is converted with
		// its toString().
		return ret == null ? null : ret.toString();
	}
	
	@JavascriptInterface
	public void put(String key, Object value) {
		vars.put(key, value);
	} 
	
}

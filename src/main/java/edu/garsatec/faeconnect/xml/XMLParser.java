package edu.garsatec.faeconnect.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads the view and menu configuration into a DOM document.
 */
public class XMLParser {

	/**
	 * Returns null when the stream is not well-formed XML.
	 */
	public Document getDomElement(InputStream inputStream) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

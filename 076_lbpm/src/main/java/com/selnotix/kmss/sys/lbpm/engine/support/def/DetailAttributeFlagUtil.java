/*
 * Reads, sets and clears an isDetail="true" marker on a DOM document's root element.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DetailAttributeFlagUtil {
	
	/**
	 * The document's first child node must be the root element, or the cast fails; a leading
	 * comment node breaks it. Only the exact string "true" counts as set.
	 */
	public static boolean isDetailDocument(Document document) {
		Element root = (Element) document.getFirstChild();
		return "true".equals(XMLUtils.getAttrValue(root, "isDetail"));
	}
	
	public static void addFlagToDocument(Document document) {
		Element root = (Element) document.getFirstChild();
		root.setAttribute("isDetail", "true");
	}
	
	public static void removeFlagFromDocument(Document document) {
		Element root = (Element) document.getFirstChild();
		root.removeAttribute("isDetail");
	}
}

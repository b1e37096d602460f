package com.selnotix.kmss.tic.core.util;

import java.io.StringWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers used when data is imported: parse, select by XPath and write back to text.
 */
public class DOMHelper {

	public static Document parseXmlString(String xml) throws Exception {
		return DomUtil.stringToDoc(xml);
	}

	public static NodeList selectNode(String xpath, Node node) throws Exception {
		return DomUtil.selectNode(xpath, node);
	}

	/**
	 * The node written out as XML text.
	 */
	public static String nodeToString(Node node) throws Exception {
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node),
				new StreamResult(writer));
		return writer.toString();
	}
}

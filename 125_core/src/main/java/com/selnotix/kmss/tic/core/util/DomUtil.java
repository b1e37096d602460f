package com.selnotix.kmss.tic.core.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * W3C DOM helpers: parse XML text and select nodes by XPath.
 */
public class DomUtil {

	/**
	 * Parses the XML text into a document; external entities are not loaded.
	 */
	public static Document stringToDoc(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * The nodes the XPath expression selects from the node.
	 */
	public static NodeList selectNode(String xpath, Object node) throws Exception {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node,
				XPathConstants.NODESET);
	}
}

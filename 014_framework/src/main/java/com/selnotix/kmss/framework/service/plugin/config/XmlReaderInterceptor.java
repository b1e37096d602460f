/*
 * Rejects DOM nodes named "description" so the XML reader skips them and loads all other nodes.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.plugin.core.factory.xml.IXmlReaderInterceptor;

import org.w3c.dom.Node;

/**
 * xml解析拦截器
 * <p>
 * 跳过description节点的加载
 */
public class XmlReaderInterceptor implements IXmlReaderInterceptor {
	
	private static String DESCRIPTION_ELEMENT = "description";
	
	public boolean isAllowLoad(Node node) {
		// The comparison is an exact name match, so a prefixed or differently cased name is still
		// loaded.
		return !DESCRIPTION_ELEMENT.equals(node.getNodeName());
	}

}

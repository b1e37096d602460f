/*
 * Decides, node by node, whether a piece of XML is loaded at all.
 */
package com.selnotix.kmss.framework.plugin.core.factory.xml;

import org.w3c.dom.Node;

/**
 * 描述：xml读流器过递
 */
public interface IXmlReaderInterceptor {
	public boolean isAllowLoad(Node node);
}

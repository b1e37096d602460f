/*
 * Reader context for XML parsing that also carries the optional node interceptor used by
 * XmlDefinitionParser.
 */
package com.selnotix.kmss.framework.plugin.core.factory.xml;

import com.selnotix.kmss.framework.plugin.core.factory.support.ReaderContext;
import com.selnotix.kmss.framework.plugin.core.io.IResource;
import com.selnotix.kmss.framework.plugin.core.support.IDefinitionRegistry;

public class XmlReaderContext extends ReaderContext {
	/**
	 * May be null, in which case the parser loads every node.
	 */
	private IXmlReaderInterceptor interceptor;

	public XmlReaderContext(IDefinitionRegistry factory, IResource resource,
			IXmlReaderInterceptor interceptor) {
		super(factory, resource);
		this.interceptor = interceptor;
	}

	public final IXmlReaderInterceptor getReaderInterceptor() {
		return this.interceptor;
	}
}

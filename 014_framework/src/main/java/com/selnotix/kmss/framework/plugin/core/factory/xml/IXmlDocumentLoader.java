/*
 * Turns an input source into a DOM Document, using the given entity resolver, error handler and
 * validation mode, and may throw any exception.
 */
package com.selnotix.kmss.framework.plugin.core.factory.xml;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

public interface IXmlDocumentLoader {
	public Document loadDocument(InputSource inputSource,
			EntityResolver entityResolver, ErrorHandler handler,
			int validationMode) throws Exception;
}

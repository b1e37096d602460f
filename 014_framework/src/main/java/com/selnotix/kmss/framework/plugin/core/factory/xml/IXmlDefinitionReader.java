/*
 * XML-specific definition reader that adds a validation mode, the parser to use, and an
 * interceptor that filters nodes.
 */
package com.selnotix.kmss.framework.plugin.core.factory.xml;

import com.selnotix.kmss.framework.plugin.core.factory.support.IDefinitionReader;

public interface IXmlDefinitionReader extends IDefinitionReader {

	/**
	 * Validation mode constants for setValidationMode: none or XSD.
	 */
	public static final int VALIDATION_NONE = 0x0000;
	public static final int VALIDATION_XSD = 0x0001;

	public void setValidationMode(int validationMode);

	public void setDefinitionParser(IXmlDefinitionParser definitionParser);

	public void setReaderInterceptor(IXmlReaderInterceptor interceptor);

}

package com.selnotix.kmss.framework.plugin.core.factory.xml;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.support.ExtensionPointDefinition;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Turns a parsed plugin document into extension point and extension definitions for the reader
 * context's registry.
 */
public class XmlDefinitionParser implements IXmlDefinitionParser {

	/**
	 * Per instance and keyed by the runtime class, so subclasses log under their own name.
	 */
	protected Log logger = LogFactory.getLog(getClass());

	/**
	 * Names used in plugin XML, as in <extension-point id="..."> and <extension point="..."
	 * model="...">.
	 */
	public static final String EXTENSION_POINT_ELEMENT = "extension-point";

	public static final String EXTENSION_POINT_ID_ATTRIBUTE = "id";

	public static final String EXTENSION_ELEMENT = "extension";

	public static final String EXTENSION_POINT_ATTRIBUTE = "point";

	public static final String EXTENSION_MODEL_ATTRIBUTE = "model";

	public void registerDefinitions(Document doc,
			XmlReaderContext readerContext) {

	}

	protected void parseDefinitions(Element root, XmlReaderContext readerContext) {

	}

	protected IExtensionPointDefinition processExtensionPoint(Element ele,
			XmlReaderContext readerContext) {
		return null;

	}

	protected void processExtension(Element ele, XmlReaderContext readerContext) {

	}

	protected IExtensionDefinition parseExtensionElement(Element ele,
			String pointTargetId, String extensionTargetId,
			XmlReaderContext readerContext) {
		return null;
	}

	/**
	 * structured is a Boolean object, so it may be null as well as true or false.
	 */
	private ExtensionPointDefinition getExtensionPoint(String pointTargetId,
			XmlReaderContext readerContext, Boolean structured) {
		return null;
	}

	private String getAttribute(Element ele, String attr) {
		return null;
	}
}

/*
 * Turns a parsed plugin XML document into extension point and extension definitions in the
 * registry held by the reader context. It walks the root's direct child elements: extension-point
 * elements declare a point, and extension elements add one definition per child element to their
 * target point. Unknown tags, non-element nodes and nodes rejected by the context's interceptor
 * are skipped. Points are looked up in the registry and created when absent, so an extension may
 * come before the point it targets.
 */
package com.selnotix.kmss.framework.plugin.core.factory.xml;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.factory.support.ParseDefinitionException;
import com.selnotix.kmss.framework.plugin.core.support.ExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.support.ExtensionPointDefinition;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDefinitionParser implements IXmlDefinitionParser {

	protected Log logger = LogFactory.getLog(getClass());

	public static final String EXTENSION_POINT_ELEMENT = "extension-point";

	public static final String EXTENSION_POINT_ID_ATTRIBUTE = "id";

	public static final String EXTENSION_ELEMENT = "extension";

	public static final String EXTENSION_POINT_ATTRIBUTE = "point";

	public static final String EXTENSION_MODEL_ATTRIBUTE = "model";

	public void registerDefinitions(Document doc,
			XmlReaderContext readerContext) {
		// Only the document element's children are examined; attributes of the root itself are
		// ignored.
		parseDefinitions(doc.getDocumentElement(), readerContext);
	}

	protected void parseDefinitions(Element root, XmlReaderContext readerContext) {
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// The interceptor is checked before the tag name, so a rejected node is skipped
			// whether or not it is a known tag.
			if (node.getNodeType() != Node.ELEMENT_NODE || !isAllowLoad(node, readerContext)) {
				continue;
			}
			Element ele = (Element) node;
			if (EXTENSION_POINT_ELEMENT.equals(ele.getTagName())) {
				processExtensionPoint(ele, readerContext);
			} else if (EXTENSION_ELEMENT.equals(ele.getTagName())) {
				processExtension(ele, readerContext);
			}
		}
	}

	protected IExtensionPointDefinition processExtensionPoint(Element ele,
			XmlReaderContext readerContext) {
		// A missing attribute and one holding only whitespace both come back as null and raise the
		// error below.
		String pointId = getAttribute(ele, EXTENSION_POINT_ID_ATTRIBUTE);
		if (pointId == null) {
			throw new ParseDefinitionException("<" + EXTENSION_POINT_ELEMENT + "> without "
					+ EXTENSION_POINT_ID_ATTRIBUTE + " in " + readerContext.getResource());
		}
		// Passing TRUE marks this as a declaration. A second declaration of a point that is not
		// virtual fails, but a point already created by an earlier extension reference is reused.
		ExtensionPointDefinition definition = getExtensionPoint(pointId, readerContext, Boolean.TRUE);
		// The declaration element, its resource and the interceptor are handed to the definition,
		// which reads the rest of the element itself.
		definition.setDefinition(ele, readerContext.getResource(), readerContext.getReaderInterceptor());
		if (logger.isDebugEnabled()) {
			logger.debug("extension point [" + pointId + "] declared in " + readerContext.getResource());
		}
		return definition;
	}

	protected void processExtension(Element ele, XmlReaderContext readerContext) {
		String pointId = getAttribute(ele, EXTENSION_POINT_ATTRIBUTE);
		if (pointId == null) {
			throw new ParseDefinitionException("<" + EXTENSION_ELEMENT + "> without "
					+ EXTENSION_POINT_ATTRIBUTE + " in " + readerContext.getResource());
		}
		// 没有model的扩展为通用扩展("*")
		String model = getAttribute(ele, EXTENSION_MODEL_ATTRIBUTE);
		if (model == null) {
			model = "*";
		}
		// Passing null never triggers the duplicate check, so any number of extension elements may
		// target the same point.
		ExtensionPointDefinition point = getExtensionPoint(pointId, readerContext, null);
		NodeList nodes = ele.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Each allowed child element becomes one definition. Example: <extension point="p1">
			// with two child elements and no model adds two definitions to p1, each with target
			// ids "p1" and "*".
			if (node.getNodeType() == Node.ELEMENT_NODE && isAllowLoad(node, readerContext)) {
				point.addExtension(parseExtensionElement((Element) node, pointId, model, readerContext));
			}
		}
	}

	/**
	 * The model value arrives here as the extension target id.
	 */
	protected IExtensionDefinition parseExtensionElement(Element ele,
			String pointTargetId, String extensionTargetId,
			XmlReaderContext readerContext) {
		ExtensionDefinition definition = new ExtensionDefinition(pointTargetId, extensionTargetId,
				readerContext.getResource());
		// The interceptor is passed on so that filtering can continue inside the element.
		definition.setElement(ele, readerContext.getReaderInterceptor());
		return definition;
	}

	/**
	 * structured为TRUE时是扩展点的声明，同一扩展点只能声明一次；否则只是引用，没有时先登记一个虚拟扩展点
	 */
	private ExtensionPointDefinition getExtensionPoint(String pointTargetId,
			XmlReaderContext readerContext, Boolean structured) {
		ExtensionPointDefinition definition = (ExtensionPointDefinition) readerContext.getRegistry()
				.getExtensionPointDefinition(pointTargetId);
		// Neither declared nor referenced yet, so a new point is created and registered at once.
		// Later extension elements in the same or other files then find it.
		if (definition == null) {
			definition = new ExtensionPointDefinition(pointTargetId);
			readerContext.getRegistry().registerExtensionPointDefinition(definition);
		} else if (Boolean.TRUE.equals(structured) && !definition.isVirtual()) {
			throw new ParseDefinitionException("extension point [" + pointTargetId + "] is declared in "
					+ definition.getResource() + " and again in " + readerContext.getResource());
		}
		return definition;
	}

	private boolean isAllowLoad(Node node, XmlReaderContext readerContext) {
		IXmlReaderInterceptor interceptor = readerContext.getReaderInterceptor();
		// A context with no interceptor allows every node.
		return interceptor == null || interceptor.isAllowLoad(node);
	}

	private String getAttribute(Element ele, String attr) {
		// DOM returns an empty string for an absent attribute, so trimming and then testing the
		// length treats absent, empty and blank values the same.
		String value = ele.getAttribute(attr).trim();
		return value.length() == 0 ? null : value;
	}
}

/*
 * Holds an extension element's attributes, the id of its extension point, and the configuration
 * elements built from its child XML elements.
 */
package com.selnotix.kmss.framework.plugin.core.support;

import com.selnotix.kmss.framework.plugin.core.config.AbstractAttributeElement;
import com.selnotix.kmss.framework.plugin.core.config.ConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionElement;
import com.selnotix.kmss.framework.plugin.core.factory.xml.IXmlReaderInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 扩展元素（扩展点中的规则item，扩展中的item）：属性取自XML元素，子元素(param)为配置元素，
 * 配置元素的父节点就是本元素
 */
public abstract class AbstractExtensionElement extends AbstractAttributeElement implements IExtensionElement {

	private final String extensionPointId;

	private final List<IConfigurationElement> children = new ArrayList<IConfigurationElement>();

	protected AbstractExtensionElement(String extensionPointId) {
		this.extensionPointId = extensionPointId;
	}

	/** 读取元素的名称、属性及下属的配置元素 */
	public void setElement(Element element, IXmlReaderInterceptor interceptor) {
		// The superclass reads the attributes before the children are walked.
		super.setElement(element);
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only element nodes are taken, so text and comments between children are skipped. A
			// null interceptor admits every element; otherwise each element must pass isAllowLoad.
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& (interceptor == null || interceptor.isAllowLoad(node))) {
				ConfigurationElement child = new ConfigurationElement(((Element) node).getTagName());
				// Each child gets this element as its parent, and the same interceptor is passed
				// on to it.
				child.setElement((Element) node, this, interceptor);
				children.add(child);
			}
		}
	}

	@Override
	public String getExtensionPointId() {
		return extensionPointId;
	}

	@Override
	public IConfigurationElement[] getChildren() {
		// Returns a new array on each call, so callers cannot change the stored list through it.
		return children.toArray(new IConfigurationElement[children.size()]);
	}

}

/*
 * Builds a tree of configuration elements, either by walking a DOM element recursively or by
 * deep-copying another element tree. Each node keeps its own list of children and a back reference
 * to its parent. For a child that parent is the enclosing node; for the root it is whatever object
 * the caller passes in. An optional interceptor decides, child by child, which DOM elements are
 * loaded, and a rejected element drops its whole subtree.
 */
package com.selnotix.kmss.framework.plugin.core.config;

import com.selnotix.kmss.framework.plugin.core.factory.xml.IXmlReaderInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 文件配置元素实现
 */
public class ConfigurationElement extends AbstractAttributeElement implements IConfigurationElement {

	/**
	 * Typed as Object so a root can point at a non-configuration owner. ExtensionValidatorInfo
	 * climbs these references until it leaves the configuration elements.
	 */
	private Object parent;

	private List<IConfigurationElement> children;

	public ConfigurationElement(String name) {
		super(name);
		this.children = new ArrayList<IConfigurationElement>();
	}

	/** 克隆现存的配置元素 */
	public ConfigurationElement(IConfigurationElement element, Object parent) {
		super(element);
		this.children = new ArrayList<IConfigurationElement>();
		this.parent = parent;
		overrideSubElementsFrom(element);
	}

	/** 覆盖接取指定元素中的子元素 */
	private void overrideSubElementsFrom(IConfigurationElement element) {
		Assert.notNull(element, "[Assertion failed] - this argument is required; it must not be null");
		IConfigurationElement[] subElements = element.getChildren();
		for (int i = 0; i < subElements.length; i++) {
			IConfigurationElement subElement = subElements[i];
			// The recursion copies every level below this one. Each copy's parent is this copy,
			// not the source node.
			children.add(new ConfigurationElement(subElement, this));
		}
	}

	/** 构造新的配置元素，并填充子配置元素 */
	public void setElement(Element element, Object parent, IXmlReaderInterceptor interceptor) {
		// The children list is not cleared here, so calling setElement again appends children
		// rather than replacing them.
		super.setElement(element);
		this.parent = parent;
		// 遍历下属的元素
		NodeList nodelist = element.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node node = nodelist.item(i);
			// Only element nodes become children. Text, comment and other node types are ignored.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (interceptor == null || interceptor.isAllowLoad(node)) {
					// 初始化子节点
					ConfigurationElement subelement = new ConfigurationElement(((Element) node).getTagName());
					subelement.setElement((Element) node, this, interceptor);
					children.add(subelement);
				}
			}
		}
	}

	/** 返回子配置项 */
	@Override
	public IConfigurationElement[] getChildren() {
		// Returns a new array, so callers cannot add to or remove from the children list.
		IConfigurationElement[] configElements = new IConfigurationElement[children.size()];
		children.toArray(configElements);
		return configElements;
	}

	/** 返回父节配置 */
	@Override
	public Object getParent() {
		return parent;
	}

}

/*
 * Gathers what is known about one extension point: its declaration, read from an XML element by
 * setDefinition, and the extension definitions that modules register through addExtension, grouped
 * by model. An instance starts virtual and becomes declared only once setDefinition is called,
 * which also records the element and resource and walks the children. readChildren sorts child
 * elements into events, the validate class and rule items, descending into system elements. The
 * getters hand out read-only views or array copies.
 */
package com.selnotix.kmss.framework.plugin.core.support;

import com.selnotix.kmss.framework.plugin.core.config.AbstractAttributeElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;
import com.selnotix.kmss.framework.plugin.core.factory.xml.IXmlReaderInterceptor;
import com.selnotix.kmss.framework.plugin.core.io.IResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 扩展点定义：由&lt;extension-point&gt;声明（规则item、event、validate），并收集各模块对它的扩展定义。
 * 只被扩展引用、没有声明的扩展点是虚拟扩展点。
 */
public class ExtensionPointDefinition extends AbstractAttributeElement implements IExtensionPointDefinition {

	private final String id;

	private IResource resource;

	/**
	 * Stays true for a point that only receives extensions and never gets setDefinition.
	 */
	private boolean virtual = true;

	private String validateBean;

	/**
	 * Keyed by event name; a later event with the same name overwrites the earlier one's class.
	 */
	private final Map<String, String> events = new HashMap<String, String>();

	private final List<IExtensionRuleDefinition> rules = new ArrayList<IExtensionRuleDefinition>();

	/**
	 * A LinkedHashMap, so getModelList lists models in the order their first extension arrived.
	 */
	private final Map<String, List<IExtensionDefinition>> extensions = new LinkedHashMap<String, List<IExtensionDefinition>>();

	public ExtensionPointDefinition(String id) {
		super("extension-point");
		this.id = id;
	}

	/**
	 * 读取扩展点的声明：属性、规则item、event和validate（可直接写在扩展点下，也可写在system下），
	 * description不读取
	 */
	public void setDefinition(Element element, IResource resource, IXmlReaderInterceptor interceptor) {
		setElement(element);
		this.resource = resource;
		// Nothing is cleared here, so a second call adds its rule items to the earlier ones.
		this.virtual = false;
		readChildren(element, interceptor);
	}

	private void readChildren(Element element, IXmlReaderInterceptor interceptor) {
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Non-element nodes are skipped, and so is any element the interceptor rejects; a
			// rejected system element drops its whole subtree.
			if (node.getNodeType() != Node.ELEMENT_NODE
					|| (interceptor != null && !interceptor.isAllowLoad(node))) {
				continue;
			}
			Element child = (Element) node;
			String name = child.getTagName();
			if (SYSTEM_ELEMENT.equals(name)) {
				// Children of system are read as if they sat directly under the extension point,
				// at any depth of nesting.
				readChildren(child, interceptor);
			} else if (EVENT_ELEMENT.equals(name)) {
				events.put(child.getAttribute(EVENT_NAME_ATTRIBUTE), child.getAttribute(EVENT_CLASS_ATTRIBUTE));
			} else if (VALIDATE_ELEMENT.equals(name)) {
				// When there are several validate elements, the last one wins.
				validateBean = child.getAttribute(VALIDATE_CLASS_ATTRIBUTE);
			} else if (!DESCRIPTION_ELEMENT.equals(name)) {
				// Any other tag, whatever its name, becomes a rule item bound to this point's id.
				ExtensionRuleDefinition rule = new ExtensionRuleDefinition(id);
				rule.setElement(child, interceptor);
				rules.add(rule);
			}
		}
	}

	/** 登记一个扩展定义，按模块归类 */
	public void addExtension(IExtensionDefinition definition) {
		// A null model works as a key and groups definitions without a model together.
		List<IExtensionDefinition> list = extensions.get(definition.getModel());
		if (list == null) {
			list = new ArrayList<IExtensionDefinition>();
			extensions.put(definition.getModel(), list);
		}
		list.add(definition);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IResource getResource() {
		return resource;
	}

	@Override
	public Collection<String> getModelList() {
		// A live read-only view, so models added later show up in it.
		return Collections.unmodifiableCollection(extensions.keySet());
	}

	@Override
	public Collection<IExtensionDefinition> getExtensionList(String model) {
		List<IExtensionDefinition> list = extensions.get(model);
		// An unknown model yields an empty list, never null.
		return list == null ? Collections.<IExtensionDefinition> emptyList() : Collections.unmodifiableList(list);
	}

	@Override
	public String getEvent(String name) {
		return events.get(name);
	}

	@Override
	public String getValidateBean() {
		return validateBean;
	}

	@Override
	public boolean isVirtual() {
		return virtual;
	}

	@Override
	public IExtensionRuleDefinition[] getExtensionRuleElements() {
		return rules.toArray(new IExtensionRuleDefinition[rules.size()]);
	}

	@Override
	public String toString() {
		// resource is set only by setDefinition, so a virtual point prints without the suffix.
		return "extension point [" + id + "]" + (resource == null ? "" : " in " + resource);
	}

}

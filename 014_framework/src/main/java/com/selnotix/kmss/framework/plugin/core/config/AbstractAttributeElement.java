/*
 * Holds an element's name together with its attributes. The attributes live in two places: a map
 * from name to value, and a list that keeps each key once, in the order it was first added.
 * Attributes can come from a DOM element through setElement, from another element through the copy
 * constructor, or from direct calls. All three paths go through addAttribute. There a later value
 * for a key replaces the earlier value, but the key keeps its first position. For example, adding
 * a=1, b=2 and then a=3 gives the names [a, b] and the value 3 for a.
 */
package com.selnotix.kmss.framework.plugin.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class AbstractAttributeElement implements IAttributeElement {

	/**
	 * Stays null after the no-argument constructor until setElement replaces it with the DOM tag
	 * name.
	 */
	private String name;

	private List<String> attributeNames;

	private Map<String, String> attributes;

	public AbstractAttributeElement() {
		// The cast selects the String constructor, because a bare null would match both
		// one-argument constructors.
		this((String) null);
	}

	/** 构造一个指定名称的扩展元素 */
	public AbstractAttributeElement(String name) {
		this.name = name;
		attributes = new HashMap<String, String>();
		attributeNames = new ArrayList<String>();
	}

	/** 扩展元素的复制构造函数 */
	public AbstractAttributeElement(IAttributeElement element) {
		this.name = element.getName();
		attributes = new HashMap<String, String>();
		attributeNames = new ArrayList<String>();
		overrideFrom(element);
	}

	/** 读取DOM元素的名称和属性 */
	protected void setElement(Element element) {
		// A null element keeps the current name and adds no attributes.
		name = ((element != null) ? element.getTagName() : name);
		if (element == null) {
			return;
		}

		// 遍历子属性
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			String key = attribute.getNodeName();
			String value = attribute.getNodeValue();
			addAttribute(key, value);
		}
	}

	/** 添加新的属性 */
	public void addAttribute(String key, String value) {
		// Rejects a null or blank key with IllegalArgumentException. A null value is accepted and
		// stored.
		Assert.hasText(key, "[Assertion failed] - the attribute key is required; it must not be null");
		// 记录属性名称
		if (!attributeNames.contains(key)) {
			this.attributeNames.add(key);
		}
		// 添加属性
		attributes.put(key, value);
	}

	/** 根据附加的属性重置当前属性集 */
	private void overrideFrom(IAttributeElement element) {
		Assert.notNull(element, "[Assertion failed] - this argument is required; it must not be null");
		// The comparison ignores case. On the copy path this name was just taken from the same
		// element, so the check holds there.
		Assert.isTrue(StringUtils.equalsIgnoreCase(name, element.getName()),
				"[Assertion failed] - name is not equal exception");
		// 遍历全部属性
		Iterator<String> iterator = Arrays.asList(element.getAttributeNames()).iterator();
		while (iterator.hasNext()) {
			String attributeName = iterator.next();
			String attributeValue = element.getAttribute(attributeName);
			// Keys whose value is null are skipped, so they do not appear in this element's
			// attribute names.
			if (attributeValue == null) {
				continue;
			}
			addAttribute(attributeName, attributeValue);
		}
	}

	/** 返回指定属性值 */
	@Override
	public String getAttribute(String attribute) {
		return attributes.get(attribute);
	}

	@Override
	public String[] getAttributeNames() {
		// Builds a new array on every call, so changing the result leaves the element untouched.
		String[] names = new String[attributeNames.size()];
		attributeNames.toArray(names);
		return names;
	}

	@Override
	public String getName() {
		return name;
	}

}

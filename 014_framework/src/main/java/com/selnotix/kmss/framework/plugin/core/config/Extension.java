/*
 * Binds an extension definition to an extension point id. It copies the definition's name,
 * attributes and model, and takes over its child configuration elements. Children that are already
 * ConfigurationElement instances are shared with the definition. Other child types are
 * deep-copied, with this extension as their parent.
 */
package com.selnotix.kmss.framework.plugin.core.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

/**
 * 扩展元素
 */
public class Extension extends AbstractAttributeElement implements IExtension {

	private String extensionPointId;

	private String model;

	private List<IConfigurationElement> children;

	/**
	 * 扩展元素构造
	 */
	public Extension(IExtensionDefinition parent, String extensionPointId) {
		// Takes the name and attributes of the definition. Rejects a blank point id.
		super(parent);
		// This check runs only after the super call, because super must come first. A null parent
		// therefore fails with NullPointerException before the id is checked.
		Assert.hasText(extensionPointId, "[Assertion failed] - the extensionPointId is required; it must not be null");
		this.model = parent.getModel();
		this.extensionPointId = extensionPointId;
		this.children = new ArrayList<IConfigurationElement>();
		overrideSubElements(parent.getChildren());
	}

	/**
	 * 添加子配置元素，非ConfigurationElement的元素先复制
	 */
	private void overrideSubElements(IConfigurationElement[] elements) {
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement element = elements[i];
			if (element instanceof ConfigurationElement) {
				// A shared child keeps its original parent, so walking up from it reaches the
				// definition's tree, not this extension.
				children.add(element);
			} else {
				children.add(new ConfigurationElement(element, this));
			}
		}
	}

	@Override
	public String getModel() {
		return model;
	}

	@Override
	public String getExtensionPointId() {
		return extensionPointId;
	}

	/** 返回子配置项 */
	@Override
	public IConfigurationElement[] getChildren() {
		// Returns a copy, so callers cannot change the children list.
		IConfigurationElement[] elements = new IConfigurationElement[children.size()];
		children.toArray(elements);
		return elements;
	}

}

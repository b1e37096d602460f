/*
 * Holds one extension item declared for an extension point. The point id is passed to the base
 * element. The model the item belongs to and the resource it was read from are fixed at
 * construction, and toString repeats them with the item's name attribute.
 */
package com.selnotix.kmss.framework.plugin.core.support;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.io.IResource;

/**
 * 扩展定义：&lt;extension point="..." model="..."&gt;下的一个item
 */
public class ExtensionDefinition extends AbstractExtensionElement implements IExtensionDefinition {

	private final String model;

	private final IResource resource;

	public ExtensionDefinition(String extensionPointId, String model, IResource resource) {
		super(extensionPointId);
		this.model = model;
		this.resource = resource;
	}

	@Override
	public String getModel() {
		return model;
	}

	@Override
	public IResource getResource() {
		return resource;
	}

	@Override
	public String toString() {
		return "extension item [" + getAttribute("name") + "] of point [" + getExtensionPointId()
				+ "], model [" + model + "] in " + resource;
	}

}

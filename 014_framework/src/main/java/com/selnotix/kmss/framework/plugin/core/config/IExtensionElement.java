/*
 * An attribute element tied to an extension point id, with child configuration elements below it.
 */
package com.selnotix.kmss.framework.plugin.core.config;

/**
 * 扩展元素
 */
public interface IExtensionElement extends IAttributeElement {

	public String getExtensionPointId();

	public IConfigurationElement[] getChildren();

}

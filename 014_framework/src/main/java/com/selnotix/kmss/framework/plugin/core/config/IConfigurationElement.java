/*
 * An attribute element that forms a tree, with child elements and an untyped parent object.
 */
package com.selnotix.kmss.framework.plugin.core.config;

/**
 * 文件配置元素
 */
public interface IConfigurationElement extends IAttributeElement {

	public IConfigurationElement[] getChildren();

	public Object getParent();

}

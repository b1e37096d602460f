/*
 * An extension element that also reports the model it belongs to.
 */
package com.selnotix.kmss.framework.plugin.core.config;

/**
 * 扩展元素
 */
public interface IExtension extends IExtensionElement {

	public String getModel();

}

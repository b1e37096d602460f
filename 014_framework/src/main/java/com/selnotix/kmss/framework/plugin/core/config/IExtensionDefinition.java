/*
 * An extension element that also carries the model it belongs to and an associated resource.
 */
package com.selnotix.kmss.framework.plugin.core.config;

import com.selnotix.kmss.framework.plugin.core.io.IResource;

/**
 * 扩展元素的定义，包含归属的模块编号
 */
public interface IExtensionDefinition extends IExtensionElement {

	public String getModel();

	public IResource getResource();

}

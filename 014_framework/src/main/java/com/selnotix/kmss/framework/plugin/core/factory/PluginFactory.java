/*
 * Base factory interface that resolves an extension point from its id.
 */
package com.selnotix.kmss.framework.plugin.core.factory;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;

/**
 * 描述：扩展点实现提供配置的Factory
 */
public interface PluginFactory {

	public IExtensionPoint getExtensionPoint(String pointId);

}

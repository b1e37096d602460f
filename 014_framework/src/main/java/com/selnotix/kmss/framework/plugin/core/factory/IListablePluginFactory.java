/*
 * Adds lookups to the plugin factory: a single extension by extension, plugin and point id, lists
 * of extensions, and all extension points.
 */
package com.selnotix.kmss.framework.plugin.core.factory;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;

/**
 * 描述：扩展定义Factory
 * 
 * 他定义一个Factory包含0，1或多个明确的plugin定义(可为I/O方式);提供获取特定指定定义扩展点与扩展
 */
public interface IListablePluginFactory extends PluginFactory {
	/**
	 * 得到指定扩展
	 */
	public IExtension getExtension(String extensionId, String pluginId,
			String pointId);

	/**
	 * 通过扩展点Id得到扩展列表
	 */
	public IExtension[] getExtensions(String pluginId, String pointId);

	/**
	 * 通过插件ID与扩展点得到扩展
	 */
	public IExtension[] getExtensions(String pluginId, String pointId,
			String extensionId);

	/**
	 * Every extension point the factory holds, rather than one by id.
	 */
	public IExtensionPoint[] getExtensionPoints();

}

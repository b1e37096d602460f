/*
 * Combines lookup, event configuration, dependent bean registration and safe mode into one factory
 * type, and adds the lifecycle steps: preparing before init, instantiating all plugins, and
 * destroying.
 */
package com.selnotix.kmss.framework.plugin.core.factory;

import com.selnotix.kmss.framework.plugin.core.PluginsException;
import com.selnotix.kmss.framework.plugin.core.event.IConfigurableEventManager;

/**
 * 描述：可配置可侦听(特征)上下文
 */
public interface IConfigurableListableFactory extends IListablePluginFactory,
		IConfigurableEventManager, IDependentConfigFactory,
		IDynamicConfigurableFactory {

	public void doBeforeInitAllPlugin();

	public void instantiateAllPlugin() throws PluginsException;

	public void destroy();
}

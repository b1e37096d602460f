/*
 * Callback for objects that need the listable plugin factory, used by FactoryAwareProcessor.
 */
package com.selnotix.kmss.framework.plugin.core.event;

import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;

public interface IPluginFactoryAware {

	public void setPluginFactory(IListablePluginFactory factory);
}

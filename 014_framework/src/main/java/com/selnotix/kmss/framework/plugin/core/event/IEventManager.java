/*
 * Read side of the event settings: the default validator and plots, the registry processors, and a
 * check on whether an object may be registered.
 */
package com.selnotix.kmss.framework.plugin.core.event;

public interface IEventManager {

	public IExtensionValidator getDefaultValidator();

	public IExtensionPointPlot getExtensionPointPlot();

	public IExtensionPlot getDefaultExtensionPlot();

	public IRegistryProcessor[] getRegistryProcessors();

	public boolean isAllowRegistry(Object object);
}

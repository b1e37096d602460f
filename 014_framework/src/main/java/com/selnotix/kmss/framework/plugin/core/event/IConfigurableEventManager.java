/*
 * Write side of the event settings: set methods supply one default validator or plot each, and add
 * methods register more processors and interceptors.
 */
package com.selnotix.kmss.framework.plugin.core.event;

public interface IConfigurableEventManager {

	public void setDefaultValidator(IExtensionValidator defaultValidator);

	public void setExtensionPointPlot(IExtensionPointPlot extensionPointPlot);

	public void setDefaultExtensionPlot(IExtensionPlot defaultExtensionPlot);

	public void addRegistryProcessor(IRegistryProcessor registryProcessor);

	public void addInterceptorProcessor(InterceptorProcessor interceptor);

	public void addLoadPointInterceptor(ILoadPointInterceptor pointInterceptor);
}

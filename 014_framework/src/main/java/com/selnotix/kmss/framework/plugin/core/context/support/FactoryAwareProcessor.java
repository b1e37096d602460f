/*
 * Injects the plugin factory into load interceptors after they are initialised, when they ask for
 * it by implementing IPluginFactoryAware.
 */
package com.selnotix.kmss.framework.plugin.core.context.support;

import com.selnotix.kmss.framework.plugin.core.event.ILoadInterceptor;
import com.selnotix.kmss.framework.plugin.core.event.IPluginFactoryAware;
import com.selnotix.kmss.framework.plugin.core.event.InterceptorProcessor;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;

public class FactoryAwareProcessor implements InterceptorProcessor {
	/**
	 * Set once by the constructor and handed unchanged to every aware interceptor this processor
	 * sees.
	 */
	private IListablePluginFactory factory;

	public FactoryAwareProcessor(IListablePluginFactory factory) {
		this.factory = factory;
	}

	public <T extends ILoadInterceptor> T doAfterInitInterceptor(T interceptor) {
		// Interceptors that do not implement the aware interface pass through untouched, so this
		// processor can be applied to all interceptors.
		if (interceptor instanceof IPluginFactoryAware) {
			((IPluginFactoryAware) interceptor).setPluginFactory(factory);
		}
		return interceptor;

	}

}

/*
 * Interceptor around extension point loading: it receives the definition and the rest of the
 * chain, so it can delegate, wrap or replace the result.
 */
package com.selnotix.kmss.framework.plugin.core.event;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;

/**
 * 描述：扩展点装载拦截器
 */
public interface ILoadPointInterceptor extends ILoadInterceptor {

	public IExtensionPoint doLoad(IExtensionPointDefinition definition,
			ILoadPointChain chain) throws Exception;
}

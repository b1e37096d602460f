/*
 * Continues extension point loading past the current interceptor and yields the loaded point.
 */
package com.selnotix.kmss.framework.plugin.core.event;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;

/**
 * 描述：加载扩展点链调用
 */
public interface ILoadPointChain {

	/**
	 * Called by an ILoadPointInterceptor to hand the definition on down the chain.
	 */
	public IExtensionPoint doLoad(IExtensionPointDefinition definition)
			throws Exception;
}

/*
 * Post-processing step applied to each load interceptor once it has been initialised.
 */
package com.selnotix.kmss.framework.plugin.core.event;

/**
 * 描述：拦截器处理器
 */
public interface InterceptorProcessor extends IEvent {

	public <T extends ILoadInterceptor> T doAfterInitInterceptor(T interceptor);
}

/*
 * Hands the servlet context and servlet config to load interceptors after they are initialised. An
 * interceptor gets the context if it implements IServletContextAware and the config if it
 * implements IServletConfigAware.
 */
package com.selnotix.kmss.framework.plugin.core.context.support;

import com.selnotix.kmss.framework.plugin.core.event.ILoadInterceptor;
import com.selnotix.kmss.framework.plugin.core.event.IServletConfigAware;
import com.selnotix.kmss.framework.plugin.core.event.IServletContextAware;
import com.selnotix.kmss.framework.plugin.core.event.InterceptorProcessor;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class ServletContextAwareProcessor implements InterceptorProcessor {
	private ServletContext servletContext;
	private ServletConfig servletConfig;

	public ServletContextAwareProcessor(ServletContext servletContext,
			ServletConfig servletConfig) {
		this.servletContext = servletContext;
		this.servletConfig = servletConfig;
	}

	public <T extends ILoadInterceptor> T doAfterInitInterceptor(T interceptor) {
		// The two checks are independent, so one interceptor can receive both values. A null
		// context or config is simply not passed on, which lets the processor be built outside a
		// servlet container.
		if (interceptor instanceof IServletContextAware && servletContext != null) {
			((IServletContextAware) interceptor).setServletContext(servletContext);
		}
		if (interceptor instanceof IServletConfigAware && servletConfig != null) {
			((IServletConfigAware) interceptor).setServletConfig(servletConfig);
		}
		// The same instance is returned, which keeps the generic type T for the caller.
		return interceptor;
	}

}

/*
 * Adapts Spring's DispatcherServlet so that its MVC strategies and error views follow a shared
 * module configuration, the "globalConfig" bean. createWebApplicationContext builds and refreshes
 * the servlet's own context under the root parent. The refresh reaches onRefresh through
 * ContextRefreshListener, and onRefresh initializes from the parent when the parent defines
 * globalConfig, publishing that bean in the servlet context. initFrameworkServlet fills the same
 * attribute when it is still empty. At request time, processHandlerException remaps resolved error
 * views through the module's forwards, and noHandlerFound routes unmatched requests to an
 * exception, the standard not-found handling or the container's default servlet.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.common.exception.NoSuchRequestHandlingMethodException;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.config.ModuleConfig;
import com.selnotix.kmss.web.util.ModelAndViewUtils;
import com.selnotix.kmss.web.util.RequestUtils;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.SourceFilteringListener;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.resource.DefaultServletHttpRequestHandler;

public final class KmssSpringDispatcherServlet extends DispatcherServlet {
	private DefaultServletHttpRequestHandler defaultServletHttpRequestHandler = new DefaultServletHttpRequestHandler();
	
	@Override
	protected WebApplicationContext createWebApplicationContext(WebApplicationContext parent) throws BeansException {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Servlet with name '").append(getServletName()).append("' will try to create custom WebApplicationContext context of class '").append(getContextClass().getName()).append("'").append(", using parent context [").append(parent).append("]").toString());
		}
		if (!ConfigurableWebApplicationContext.class.isAssignableFrom(getContextClass())) {
			throw new ApplicationContextException(new StringBuilder("Fatal initialization error in servlet with name '").append(getServletName()).append("': custom WebApplicationContext class [").append(getContextClass().getName()).append("] is not of type ConfigurableWebApplicationContext").toString());
		} else {
			ConfigurableWebApplicationContext wac = (ConfigurableWebApplicationContext) BeanUtils.instantiateClass(getContextClass());
			wac.setParent(parent);
			//将根容器设置到springbeanutil工具中
			if (parent != null && SpringBeanUtil.getApplicationContext() != null) {
				// The utility is switched to the root context only when a parent exists and the
				// utility already holds a context; otherwise it is left as it is.
				SpringBeanUtil.setApplicationContext(parent);
			}
			wac.setServletContext(getServletContext());
			wac.setServletConfig(getServletConfig());
			wac.setNamespace(getNamespace());
			wac.setConfigLocation(getContextConfigLocation());
			// SourceFilteringListener passes on only refresh events whose source is this context,
			// so refreshes of other contexts do not re-run onRefresh here.
			wac.addApplicationListener(new SourceFilteringListener(wac, new ContextRefreshListener()));
			postProcessWebApplicationContext(wac);
			// Refresh comes last because it loads beans using the settings above and publishes the
			// ContextRefreshedEvent that leads to onRefresh.
			wac.refresh();
			return wac;
		}
	}
	
	/**
	 * This implementation calls {@link #initStrategies}.
	 */
	@Override
	protected void onRefresh(ApplicationContext context) throws BeansException {
		ApplicationContext parent = context.getParent();
		if (parent != null) {
			try {
				// getBean throws when the bean is missing. That exception, or any failure inside
				// initStrategies(parent), lands in the catch, which then initializes from this
				// servlet's own context.
				Object globalConfig = parent.getBean("globalConfig");
				getServletContext().setAttribute(ModuleConfig.MODULE_CONFIG_KEY, globalConfig);
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("find globalConfig in: ").append(parent.getDisplayName()).append(", use it to init Spring MVC components.").toString());
				}
				initStrategies(parent);
			} catch (Exception e) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("can not find globalConfig in: ").append(parent.getDisplayName()).append(", use").append(context.getDisplayName()).append(" instead to init Spring MVC components.").toString());
				}
				initStrategies(context);
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("onRefresh triggered by ").append(context.getDisplayName()).toString());
			}
			initStrategies(context);
		}
	}

	@Override
	protected ModelAndView processHandlerException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
		ModelAndView mv = super.processHandlerException(request, response, handler, ex);
		if (mv == null) {
			return mv;
		}
		ModuleConfig moduleConfig = getActualModuleConfig(handler);
		if (moduleConfig == null) {
			return mv;
		}
		// For example, if the view name after ModelAndViewUtils.stripPrefix is "error" and the
		// module has a forward named "error" with path P, the view becomes P. Without such a
		// forward, or when StringUtil.isNotNull rejects the name, mv is returned as resolved.
		String view = mv.getViewName();
		if(StringUtil.isNotNull(view)){
			String vn = ModelAndViewUtils.stripPrefix(view);
			if(moduleConfig.findForwardConfig(vn) != null){
				String toP = moduleConfig.findForwardConfig(vn).getPath();
				ModelAndViewUtils.replaceViewName(mv, toP);
			}
		}
		return mv;
	}
	
	/**
	 * A handler that is itself a ModuleConfig wins. Otherwise globalConfig is fetched from this
	 * servlet's context, a lookup that also searches the parent and throws when neither defines
	 * the bean.
	 */
	private ModuleConfig getActualModuleConfig(Object handler) {
		ModuleConfig moduleConfig = null;
		if(handler instanceof ModuleConfig){
			moduleConfig = (ModuleConfig)handler;
		}else{
			moduleConfig = (ModuleConfig) getWebApplicationContext().getBean("globalConfig");
		}
		return moduleConfig;
	}

	@Override
	protected void initFrameworkServlet() throws ServletException, BeansException {
		// Runs after the servlet's context is ready. It stores globalConfig only when the
		// attribute is still empty, as it is after an onRefresh that fell back to the servlet's
		// own context.
		Object object = getServletContext().getAttribute(ModuleConfig.MODULE_CONFIG_KEY);
		if (object == null) {
			object = getWebApplicationContext().getBean("globalConfig");
			getServletContext().setAttribute(ModuleConfig.MODULE_CONFIG_KEY, object);
		}
	}

	@Override
	protected void noHandlerFound(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(RequestUtils.isApiRequest(request) || RequestUtils.isDataRequest(request)) {
			throw new NoSuchRequestHandlingMethodException(request);
		}
		// Unmatched .do URIs get DispatcherServlet's standard not-found handling. Any other URI is
		// served by the container's default servlet as a static resource.
		if(RequestUtils.getRequestURI(request).endsWith(".do")) {
			super.noHandlerFound(request, response);
		}else {
			// A bean registered as "defaultHttpRequestHandler" is preferred. When the lookup gives
			// null, the field's own shared instance is used.
			DefaultServletHttpRequestHandler bean = (DefaultServletHttpRequestHandler) SpringBeanUtil.getBean("defaultHttpRequestHandler");
			if(bean == null) {
				defaultServletHttpRequestHandler.handleRequest(request, response);
			}else {
				bean.handleRequest(request, response);
			}
		}
	}

	private class ContextRefreshListener implements ApplicationListener<ContextRefreshedEvent> {
		@Override
		public void onApplicationEvent(ContextRefreshedEvent event) {
			KmssSpringDispatcherServlet.this.onApplicationEvent(event);
		}
	}
}

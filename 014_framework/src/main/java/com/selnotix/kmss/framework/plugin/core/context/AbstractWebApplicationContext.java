/*
 * Adds a servlet context and servlet config to the configurable context and resolves resource
 * paths as ServletContextResource objects. Setting only the config also fills in the servlet
 * context when none was set. That way refresh can hand both to the servlet-aware processor.
 */
package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.factory.IConfigurableListableFactory;
import com.selnotix.kmss.framework.plugin.core.io.IResource;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * 抽象的Web上下文
 */
public abstract class AbstractWebApplicationContext extends AbstractConfigurableApplicationContext implements
		IConfigurableWebApplicationContext {

	private ServletContext servletContext;

	private ServletConfig servletConfig;

	/** 注册Servlet上下文 */
	@Override
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/** 返回注册的Servlet上下文 */
	@Override
	public ServletContext getServletContext() {
		return this.servletContext;
	}

	/** 注册Servlet配置 */
	@Override
	public void setServletConfig(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
		// A servlet context that was set explicitly takes precedence; the one taken from the
		// config is used only when none exists yet.
		if (servletConfig != null && this.servletContext == null) {
			setServletContext(servletConfig.getServletContext());
		}
	}

	/** 返回ServletConfig对象 */
	public ServletConfig getServletConfig() {
		return this.servletConfig;
	}

	/**
	 * 在标准的工厂初始化之后调用，当前不做额外处理
	 */
	@Override
	protected void postProcessFactory(IConfigurableListableFactory factory) {
	}

	/**
	 * 读取指定的路径对象
	 * 
	 * @see ServletContextResource
	 */
	@Override
	protected IResource getResourceByPath(String path) {
		// Builds a new resource object for the given path on every call.
		return new ServletContextResource(path);
	}

}

/*
 * Servlet side of a plugin context. CONTEXT_ATTRIBUTE is the servlet attribute key, this
 * interface's class name plus .ROOT. Under that key the loader stores the started context, or the
 * error when initialization fails.
 */
package com.selnotix.kmss.framework.plugin.core.context;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Web上下文
 */
public interface IWebApplicationContext {

	/**
	 * 在servlet上下文中，绑定上下文属性名
	 */
	String CONTEXT_ATTRIBUTE = IWebApplicationContext.class.getName() + ".ROOT";

	/**
	 * 和我们的当前Web应用程序的Servlet上下文，返回null 如果没有绑定
	 */
	ServletContext getServletContext();

	void setServletContext(ServletContext servletContext);

	void setServletConfig(ServletConfig servletConfig);

}

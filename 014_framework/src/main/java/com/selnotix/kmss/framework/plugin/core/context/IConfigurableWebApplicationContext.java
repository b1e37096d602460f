/*
 * Combines the web context and the extendable configuration contract into one type.
 */
package com.selnotix.kmss.framework.plugin.core.context;

import javax.servlet.ServletConfig;

public interface IConfigurableWebApplicationContext extends IWebApplicationContext, IExtendConfigurableApplicationContext {

	/** 指定上下文对应的Servlet配置 */
	@Override
	void setServletConfig(ServletConfig servletConfig);

}

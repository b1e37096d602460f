package com.selnotix.kmss.framework.plugin.core.context;

import javax.servlet.ServletContext;

/**
 * 上下文加载器
 */
public interface IPluginContextLoader {

	/** 初始化 */
	public void initPluginContext(ServletContext servletContext);

	/** 关闭 */
	public void closePluginContext(ServletContext servletContext);

}

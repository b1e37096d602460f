package com.selnotix.kmss.framework.loader;

import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware.FrameworkName;

import java.util.Map;

import javax.servlet.ServletContext;

/**
 * <p>
 * Title: 框架加载器
 * </p>
 * 
 */
public interface FrameworkLoader {

	/**
	 * 加载相应的框架配置
	 * 
	 * @param servletContext
	 *            servlet环境
	 * @param factory
	 *            插件工厂
	 * @param locationContext
	 *            上下文配置文件名采集
	 */
	public void doLoad(ServletContext servletContext,
			IListablePluginFactory factory, String[] extendFileSuffixes,
			Map<FrameworkName, String[]> locationContext);
}

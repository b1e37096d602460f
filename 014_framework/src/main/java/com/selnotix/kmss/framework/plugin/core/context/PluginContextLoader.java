package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.PluginsException;
import com.selnotix.kmss.framework.util.PluginStarter;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;

/**
 * 初始化插件上下文配置
 */
public class PluginContextLoader implements IPluginContextLoader {

	private Log logger;

	private static final String PLUGIN_CONTEXT_PARAM = "pluginContext";

	private PluginContext context;

	@Override
	public void initPluginContext(ServletContext servletContext) {
		// Startup is handed to PluginStarter. The servletContext argument is not used.
		new PluginStarter().start();
	}

	private PluginContext initPluginContext(ServletContext servletContext,
			XmlApplicationContext applicationContext) {
		return null;
	}

	private PluginContext createPluginContext(ServletContext servletContext,
			XmlApplicationContext applicationContext) throws PluginsException {
		return null;
	}

	private XmlApplicationContext getApplicationContext(
			ServletContext servletContext) {
		return null;
	}

	private Object getConfigBean(ServletContext servletContext, String propName) {
		return null;
	}

	@Override
	public void closePluginContext(ServletContext servletContext) {

	}

}

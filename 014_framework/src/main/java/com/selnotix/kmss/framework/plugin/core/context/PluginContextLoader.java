package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.PluginsException;
import com.selnotix.kmss.framework.plugin.core.factory.IConfigurableListableFactory;
import com.selnotix.kmss.framework.plugin.service.ExternalService;
import com.selnotix.kmss.framework.util.PluginStarter;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

/**
 * 初始化插件上下文配置
 */
public class PluginContextLoader implements IPluginContextLoader {

	private Log logger = LogFactory.getLog(PluginContextLoader.class);

	/**
	 * Init parameter naming the context class (an XmlApplicationContext); XmlApplicationContext
	 * itself when absent.
	 */
	private static final String PLUGIN_CONTEXT_PARAM = "pluginContext";

	private PluginContext context;

	@Override
	public void initPluginContext(ServletContext servletContext) {
		new PluginStarter().start();
		this.context = initPluginContext(servletContext, getApplicationContext(servletContext));
	}

	/**
	 * Creates the context and binds it to the servlet context and to ExternalService. A failure
	 * stops the start.
	 */
	private PluginContext initPluginContext(ServletContext servletContext,
			XmlApplicationContext applicationContext) {
		long start = System.currentTimeMillis();
		logger.info("Plugin context: initialization started");
		try {
			PluginContext pluginContext = createPluginContext(servletContext, applicationContext);
			servletContext.setAttribute(IWebApplicationContext.CONTEXT_ATTRIBUTE, pluginContext);
			logger.info("Plugin context: initialization completed in "
					+ (System.currentTimeMillis() - start) + " ms");
			return pluginContext;
		} catch (RuntimeException | Error e) {
			logger.error("Plugin context initialization failed", e);
			servletContext.setAttribute(IWebApplicationContext.CONTEXT_ATTRIBUTE, e);
			throw e;
		}
	}

	/**
	 * Reads the plugin files (every plugin.xml), then loads every extension point; loading the
	 * framework point runs the framework loaders (Hibernate, Struts, Spring ...).
	 */
	private PluginContext createPluginContext(ServletContext servletContext,
			XmlApplicationContext applicationContext) throws PluginsException {
		applicationContext.setServletContext(servletContext);
		applicationContext.setDisplayName("Plugin context for " + servletContext.getServletContextName());
		// fixed here, so extension files added later (PluginExtendLoader) come after them
		applicationContext.setConfigLocations(applicationContext.getConfigLocations());
		ExternalService.setPluginContext(applicationContext);
		applicationContext.refresh();
		IConfigurableListableFactory factory = applicationContext.getFactory();
		factory.doBeforeInitAllPlugin();
		factory.instantiateAllPlugin();
		return applicationContext;
	}

	private XmlApplicationContext getApplicationContext(
			ServletContext servletContext) {
		Object context = getConfigBean(servletContext, PLUGIN_CONTEXT_PARAM);
		return context == null ? new XmlApplicationContext() : (XmlApplicationContext) context;
	}

	/**
	 * An instance of the class named by the init parameter, or null when it is not set.
	 */
	private Object getConfigBean(ServletContext servletContext, String propName) {
		String className = servletContext.getInitParameter(propName);
		if (className == null || className.trim().length() == 0) {
			return null;
		}
		try {
			return BeanUtils.instantiateClass(ClassUtils.forName(className.trim(), ClassUtils.getDefaultClassLoader()));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Class of init parameter " + propName + " not found: " + className, e);
		}
	}

	@Override
	public void closePluginContext(ServletContext servletContext) {
		logger.info("Closing plugin context");
		try {
			if (context instanceof IConfigurableApplicationContext) {
				((IConfigurableApplicationContext) context).close();
			}
		} finally {
			ExternalService.setPluginContext(null);
			servletContext.removeAttribute(IWebApplicationContext.CONTEXT_ATTRIBUTE);
		}
	}

}

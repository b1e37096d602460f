/*
 * Loads plugin definitions from XML into each newly created factory. It uses this context as the
 * resource loader, so locations are resolved through getResourceByPath. When no locations are set,
 * it falls back to the plugin.xml files found under the web content path.
 */
package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.factory.support.ParseDefinitionException;
import com.selnotix.kmss.framework.plugin.core.factory.xml.IXmlDefinitionReader;
import com.selnotix.kmss.framework.plugin.core.factory.xml.XmlDefinitionReader;
import com.selnotix.kmss.framework.plugin.core.support.DefaultListableFactory;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;

public class XmlApplicationContext extends AbstractWebApplicationContext {

	public XmlApplicationContext() {
		super();
	}

	/**
	 * Reads the plugin XML files of the config locations; locations without prefix are files
	 * under the web content folder (see getResourceByPath).
	 */
	@Override
	protected void loadDefinitions(DefaultListableFactory factory)
			throws ParseDefinitionException {
		XmlDefinitionReader reader = new XmlDefinitionReader(factory);
		// Set before any location is read, so every file goes through this context's servlet path
		// resolution.
		reader.setResourceLoader(this);
		// The reader's own factory is added as a registry of the new factory before any
		// definitions are read.
		factory.addDefinitionRegistry(reader.getFactory());
		// Subclasses hook in here to set validation or interceptors, after the registry is added
		// but before any file is read.
		initDefinitionReader(reader);
		loadDefinitions(reader);
	}

	/**
	 * 初始化配置读取器，子类设置校验方式、读取拦截器
	 */
	protected void initDefinitionReader(IXmlDefinitionReader reader) {

	}

	protected void loadDefinitions(IXmlDefinitionReader reader)
			throws ParseDefinitionException {
		String[] configLocations = getConfigLocations();
		// With no locations, nothing is read and the new factory stays without definitions.
		if (configLocations != null) {
			reader.loadDefinitions(configLocations);
		}
	}

	/**
	 * Every plugin.xml under /WEB-INF/KmssConfig.
	 */
	@Override
	protected String[] getDefaultConfigLocations() {
		return PluginConfigLocationsUtil.getConfigLocationArray(
				PluginConfigLocationsUtil.getWebContentPath(), "plugin.xml");
	}

}

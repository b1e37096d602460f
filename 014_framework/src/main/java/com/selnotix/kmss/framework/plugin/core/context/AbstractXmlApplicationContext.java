package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.factory.support.ParseDefinitionException;
import com.selnotix.kmss.framework.plugin.core.factory.xml.IXmlDefinitionReader;
import com.selnotix.kmss.framework.plugin.core.factory.xml.XmlDefinitionReader;
import com.selnotix.kmss.framework.plugin.core.support.DefaultListableFactory;

/**
 * 抽象 XML 上下文
 */
public abstract class AbstractXmlApplicationContext extends AbstractConfigurableApplicationContext {

	@Override
	protected void loadDefinitions(DefaultListableFactory factory) throws ParseDefinitionException {
		// 初始化配置读取器
		IXmlDefinitionReader reader = new XmlDefinitionReader(factory);
		// The reader's registry is attached to the factory before any file is read or the reader
		// is customised.
		factory.addDefinitionRegistry(reader.getFactory());
		// Allow a subclass to provide custom initialization of the reader,
		// then proceed with actually loading the bean definitions.
		initDefinitionReader(reader);
		loadDefinitions(reader);
	}

	/**
	 * 初始化配置读取器
	 */
	protected void initDefinitionReader(IXmlDefinitionReader reader) {
	}

	/**
	 * 加载配置信息
	 */
	protected void loadDefinitions(IXmlDefinitionReader reader) throws ParseDefinitionException {
		String[] configLocations = getConfigLocations();
		// With neither explicit nor default locations, nothing is loaded and the factory stays
		// empty.
		if (configLocations != null) {
			reader.loadDefinitions(configLocations);
		}
	}

}

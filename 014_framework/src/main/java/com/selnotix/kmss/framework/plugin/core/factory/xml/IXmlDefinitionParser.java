package com.selnotix.kmss.framework.plugin.core.factory.xml;

import org.w3c.dom.Document;

/**
 * 描述：xml插件解释器
 */
public interface IXmlDefinitionParser {
	/**
	 * 注册定义:解析一个提供的定义
	 */
	public void registerDefinitions(Document doc, XmlReaderContext readerContext);
}

/*
 * Base class for handlers of prefixed extension elements in the modules' design.xml files. On bean
 * initialization, a subclass's init registers parsers by local element name. Then load calls
 * beforeLoad, parses every design.xml, and passes each prefixed element that has a registered
 * parser to that parser. Calling load again starts once more from beforeLoad.
 */
package com.selnotix.kmss.sys.config.xml;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * design.xml中带命名空间前缀的扩展元素（如 &lt;person:links&gt;）的处理器基类：
 * 子类在init中按元素名登记解析器，Bean初始化时先调用beforeLoad，
 * 再把各模块design.xml中对应的扩展元素逐个交给解析器
 */
public abstract class NamespaceHandlerSupport implements InitializingBean {

	private static final Logger logger = LoggerFactory
			.getLogger(NamespaceHandlerSupport.class);

	private final Map<String, ElementParser> parsers = new LinkedHashMap<String, ElementParser>();

	/**
	 * 登记解析器
	 */
	public abstract void init();

	/**
	 * 加载前调用，用于清除上次加载的内容
	 */
	public void beforeLoad() {
	}

	/**
	 * @param elementName 元素名（不含命名空间前缀）
	 */
	protected void registerBeanDefinitionParser(String elementName,
			ElementParser parser) {
		// Registering a second parser under the same name replaces the first.
		parsers.put(elementName, parser);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// init must run first, or load finds no parsers.
		init();
		load();
	}

	/**
	 * 读取各模块的design.xml，解析登记了解析器的扩展元素
	 */
	public void load() throws Exception {
		beforeLoad();
		String basePath = ConfigLocationsUtil.getWebContentPath();
		String[] files = ConfigLocationsUtil.getConfigLocationArray(basePath,
				"design.xml", basePath);
		if (files == null) {
			return;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getPrefix and getLocalName to return values.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		for (String file : files) {
			try {
				// A colon after index 1 marks a URI such as "file:/..." (colon at index 4). A
				// Windows path like "C:\..." has its colon at index 1 and is opened as a File.
				Document document = file.indexOf(':') > 1 ? builder.parse(file)
						: builder.parse(new File(file));
				NodeList nodes = document.getElementsByTagName("*");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element element = (Element) nodes.item(i);
					if (element.getPrefix() == null) {
						continue;
					}
					ElementParser parser = parsers.get(element.getLocalName());
					if (parser != null) {
						parser.parse(element);
					}
				}
			} catch (Exception e) {
				// If a file fails to parse or a parser throws, the error is logged and the loop
				// moves on to the next file.
				logger.error("解析设计资源" + file + "的扩展元素时发生错误", e);
			}
		}
	}

}

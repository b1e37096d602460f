package com.selnotix.kmss.sys.config.xml;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * design.xml中扩展元素的解析器
 */
public interface ElementParser {

	/**
	 * @param element 扩展元素
	 * @return 解析结果，可为空
	 */
	Serializable parse(Element element);

}

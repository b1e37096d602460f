/*
 * Parses no template data: any element passed to parse, even null, yields a null result.
 */
package com.selnotix.kmss.sys.config.xml.parser;

import com.selnotix.kmss.sys.config.xml.ElementParser;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 模板数据转换
 * 
 */
public class DesignElementParser implements ElementParser {

	@Override
	public Serializable parse(Element element) {
		// 不做任何解析
		return null;
	}
}

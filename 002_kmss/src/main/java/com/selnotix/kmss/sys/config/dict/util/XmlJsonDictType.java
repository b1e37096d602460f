/*
 * Maps each dictionary property kind to the lower-case name that stands for it in the JSON files,
 * read through getJsonName.
 */
package com.selnotix.kmss.sys.config.dict.util;

/**
 * 数据字典属性类型与json文件中propertyType取值的对应
 */
public enum XmlJsonDictType {

	SIMPLE("simple"), MODEL("model"), LIST("list"), COMPLEX("complex"), ID("id");

	private final String jsonName;

	XmlJsonDictType(String jsonName) {
		this.jsonName = jsonName;
	}

	public String getJsonName() {
		return jsonName;
	}
}

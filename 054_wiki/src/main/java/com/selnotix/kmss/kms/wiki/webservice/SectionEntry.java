/*
 * Plain key and value pair of text used inside service requests, with no checks on either field.
 */
package com.selnotix.kmss.kms.wiki.webservice;

/**
 * 对外服务中的一项内容：名称与值
 */
public class SectionEntry {

	/**
	 * 名称
	 */
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 值
	 */
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

/*
 * An immutable pair of display name and value; both are set only through the constructor.
 */
package com.selnotix.kmss.km.keydata.base.interfaces;

/**
 * 主数据查看时的一项：显示名与值
 */
public class CommonKeyValuePair {

	private String key;

	private String value;

	public CommonKeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}

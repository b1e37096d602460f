/*
 * Adds a column length, a decimal scale and a default value held as text to the validated property
 * of SysDictValidatorProperty. The field initializers give the unconfigured values, which hold
 * until a setter replaces them.
 */
package com.selnotix.kmss.sys.config.dict;

/**
 * 简单属性（字符串、数字、日期等）
 */
public class SysDictSimpleProperty extends SysDictValidatorProperty {

	private static final long serialVersionUID = -2735123316401729812L;

	// 字段长度，未配置时为200
	private int length = 200;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	// 小数位数，-1表示未配置
	private int scale = -1;

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	private String defaultValue;

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}

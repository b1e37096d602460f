/*
 * Holds one property change in a field update log and has no setters. The two-argument constructor
 * leaves the old and new values null, as suits a change that records no values.
 */
package com.selnotix.kmss.sys.xform.base.service.util;

/**
 * 字段更新日志中一个属性的变化: 属性名, 变化类型("1"修改, "2"删除, "0"新增)及修改前后的值
 */
public class SysFormModifiedTranslate {

	private String key;

	private String type;

	private String oldValue;

	private String newValue;

	public SysFormModifiedTranslate(String key, String type) {
		this.key = key;
		this.type = type;
	}

	public SysFormModifiedTranslate(String key, String type, String oldValue,
			String newValue) {
		this(key, type);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getKey() {
		return key;
	}

	public String getType() {
		return type;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}
}

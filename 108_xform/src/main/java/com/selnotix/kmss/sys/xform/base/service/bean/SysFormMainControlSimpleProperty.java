/*
 * Adds a single field type and value to the common control description or, when multi is set, a
 * JSON object of per-field values.
 */
package com.selnotix.kmss.sys.xform.base.service.bean;

import net.sf.json.JSONObject;

/**
 * 表单业务模块简单控件属性: 字段类型与值; 多值控件的各字段值放在 multiValue 中
 */
public class SysFormMainControlSimpleProperty extends
		SysFormMainControlCommonProperty {

	private String type;

	private Object value;

	private boolean multi;

	private JSONObject multiValue;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	/**
	 * 多值控件各字段的值, 以字典属性名为键
	 */
	public JSONObject getMultiValue() {
		// Created on first call so callers can put values straight into the returned object; later
		// calls return that same instance.
		if (multiValue == null) {
			multiValue = new JSONObject();
		}
		return multiValue;
	}
}

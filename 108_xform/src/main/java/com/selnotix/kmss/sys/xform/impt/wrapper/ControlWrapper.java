/*
 * Mutable holder for one control found in a table cell while the form HTML is parsed. The import
 * service's layout reader uses the bound dictionary property to decide which cells to read.
 */
package com.selnotix.kmss.sys.xform.impt.wrapper;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;

import net.sf.json.JSONObject;

/**
 * 单元格中的控件包装类: 标签或值控件, 及其 fd_values、样式和绑定的扩展字段
 */
public class ControlWrapper {

	// 控件ID
	private String name;

	// 显示文本
	private String text;

	// 是否为标签控件
	private boolean label;

	// 是否已与标签/控件绑定
	private boolean bindControl;

	// 控件的 fd_values
	private JSONObject valueObj = new JSONObject();

	// 标签的样式
	private JSONObject styleObj = new JSONObject();

	// 绑定的扩展字段
	private SysDictExtendProperty dictExtendProperty;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isLabel() {
		return label;
	}

	public void setLabel(boolean label) {
		this.label = label;
	}

	public boolean isBindControl() {
		return bindControl;
	}

	public void setBindControl(boolean bindControl) {
		this.bindControl = bindControl;
	}

	/**
	 * Starts as an empty object, but the setter accepts null, which isRequired guards against.
	 */
	public JSONObject getValueObj() {
		return valueObj;
	}

	public void setValueObj(JSONObject valueObj) {
		this.valueObj = valueObj;
	}

	public JSONObject getStyleObj() {
		return styleObj;
	}

	public void setStyleObj(JSONObject styleObj) {
		this.styleObj = styleObj;
	}

	public SysDictExtendProperty getDictExtendProperty() {
		return dictExtendProperty;
	}

	public void setDictExtendProperty(SysDictExtendProperty dictExtendProperty) {
		this.dictExtendProperty = dictExtendProperty;
	}

	/**
	 * 是否必填: 有绑定的扩展字段时取其非空设置, 否则取 fd_values 的 required
	 */
	public boolean isRequired() {
		// A bound field decides the result; the required flag in fd_values is only consulted for
		// unbound controls.
		if (dictExtendProperty != null) {
			return dictExtendProperty.isNotNull();
		}
		// Only the exact string "true" counts, and a missing key reads as "", which gives false.
		return valueObj != null && "true".equals(valueObj.optString("required"));
	}
}

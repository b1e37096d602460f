/*
 * Abstract base describing one form control in business-module form data: its id, its
 * data-dictionary type, the dictionary property it maps to, and the details table that holds it,
 * if any.
 */
package com.selnotix.kmss.sys.xform.base.service.bean;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;

/**
 * 表单业务模块控件属性: 控件ID、控件类型、对应的数据字典属性及所属的明细表
 */
public abstract class SysFormMainControlCommonProperty {

	/**
	 * 控件ID, 明细表中的控件为 明细表ID.行号.控件ID
	 */
	private String controlId;

	/**
	 * 控件类型(数据字典的 businessType)
	 */
	private String controlType;

	/**
	 * Dictionary entry for the control's field; it has no default and stays null until
	 * setDictProperty is called.
	 */
	private SysDictCommonProperty dictProperty;

	/**
	 * 所属明细表, 非明细表中的控件为 null
	 */
	private SysFormMainControlDetailsTableProperty parent;

	public String getControlId() {
		return controlId;
	}

	public void setControlId(String controlId) {
		this.controlId = controlId;
	}

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public SysDictCommonProperty getDictProperty() {
		return dictProperty;
	}

	public void setDictProperty(SysDictCommonProperty dictProperty) {
		this.dictProperty = dictProperty;
	}

	/**
	 * A null parent marks a control outside any details table.
	 */
	public SysFormMainControlDetailsTableProperty getParent() {
		return parent;
	}

	public void setParent(SysFormMainControlDetailsTableProperty parent) {
		this.parent = parent;
	}
}

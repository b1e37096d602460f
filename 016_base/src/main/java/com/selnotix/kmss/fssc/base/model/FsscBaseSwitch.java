/*
 * Holds one cost-control setting as a property name and a string value, with no form class.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 费控参数开关：属性名与值
 */
public class FsscBaseSwitch extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdProperty;

	private String fdValue;

	public String getFdProperty() {
		return fdProperty;
	}

	public void setFdProperty(String fdProperty) {
		this.fdProperty = fdProperty;
	}

	public String getFdValue() {
		return fdValue;
	}

	/**
	 * The value is kept as a string, so any number or flag stored here has to be parsed by the
	 * code that reads it.
	 */
	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}

/*
 * Holds one application entry on top of the shared BaseModel fields: a code string and an enable
 * flag. The flag is a Boolean wrapper, so it can be null as well as true or false.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.model.BaseModel;

public class YworkAppModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	/**
	 * 应用编码
	 */
	private String appcode;
	/**
	 * 是否启用
	 */
	private Boolean fdEnable;

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getAppcode() {
		return appcode;
	}

	public void setAppcode(String appcode) {
		this.appcode = appcode;
	}

	public Boolean getFdEnable() {
		return fdEnable;
	}

	public void setFdEnable(Boolean fdEnable) {
		this.fdEnable = fdEnable;
	}
}

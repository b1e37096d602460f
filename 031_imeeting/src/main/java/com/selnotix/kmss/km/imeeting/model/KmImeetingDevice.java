/*
 * Stores a meeting device's name on top of the creation data of BaseCreateInfoModel; getFormClass
 * returns null, so no form class is named.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * 会议设备.
 */
public class KmImeetingDevice extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}

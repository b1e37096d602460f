/*
 * Names an urgency, with inherited creation data; it has no form class, so getFormClass returns
 * null.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * 紧急程度
 */
public class KmSuperviseUrgency extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}

	/**
	 * 名称
	 */
	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
}

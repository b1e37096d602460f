/*
 * Names a supervision level, with inherited creation data; it has no form class, so getFormClass
 * returns null.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * 督办级别
 */
public class KmSuperviseLevel extends BaseCreateInfoModel {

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

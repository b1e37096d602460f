package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * Document type (a named, ordered entry); documents point at it through fdDocType.
 */
public class KmImissiveType extends BaseCreateInfoModel {

	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	private Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}

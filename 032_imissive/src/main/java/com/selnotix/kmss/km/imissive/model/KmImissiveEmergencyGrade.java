package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * Emergency grade of a document (a named, ordered entry); documents point at it through
 * fdEmergencyGrade.
 */
public class KmImissiveEmergencyGrade extends BaseCreateInfoModel {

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

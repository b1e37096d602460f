package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * Secret grade of a document (a named, ordered entry); documents point at it through fdSecretGrade.
 */
public class KmImissiveSecretGrade extends BaseCreateInfoModel {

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

	/**
	 * Kept in a list maintained by the module's pages; no form is bound to it.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}

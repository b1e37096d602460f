/*
 * Stores one person's refusal of one survey as two plain id strings, the survey id and the person
 * id, with no object links; getFormClass answers null, so the model has no form.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 拒绝参与调查的人员
 */
public class KmPindagateRejectPerson extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}

	/**
	 * 调查ID
	 */
	private String kmPindagateId;

	public String getKmPindagateId() {
		return kmPindagateId;
	}

	public void setKmPindagateId(String kmPindagateId) {
		this.kmPindagateId = kmPindagateId;
	}

	/**
	 * 拒绝人ID
	 */
	private String personId;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}
}

package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 会议室预约: fdHasExam is null while the booking waits for approval, then true or false.
 */
public class KmImeetingBook extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected Boolean fdHasExam;

	public Boolean getFdHasExam() {
		return fdHasExam;
	}

	public void setFdHasExam(Boolean fdHasExam) {
		this.fdHasExam = fdHasExam;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}

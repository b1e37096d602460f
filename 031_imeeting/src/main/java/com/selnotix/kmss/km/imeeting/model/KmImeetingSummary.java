/*
 * Extends ExtendAuthModel with only a subject string; every other property comes from that base
 * type, and no form class is bound.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;

/**
 * 会议纪要 of a meeting.
 */
public class KmImeetingSummary extends ExtendAuthModel {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}

/*
 * Extends BaseCreateInfoModel with only a subject string; getFormClass returns null, so no form
 * class is bound to it.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * 会议统计: a saved statistics query.
 */
public class KmImeetingStat extends BaseCreateInfoModel {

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

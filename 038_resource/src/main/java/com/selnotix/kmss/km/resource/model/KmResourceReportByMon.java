/*
 * Holds a saved monthly resource-use report as three strings, the subject, the year-month and the
 * built content, on top of the inherited creation data.
 */
package com.selnotix.kmss.km.resource.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * A saved monthly resource-use report: subject, year-month and the built content.
 */
public class KmResourceReportByMon extends BaseCreateInfoModel {

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * The year-month is kept as free text; no format is checked here.
	 */
	protected String fdYearMonth;

	public String getFdYearMonth() {
		return fdYearMonth;
	}

	public void setFdYearMonth(String fdYearMonth) {
		this.fdYearMonth = fdYearMonth;
	}

	protected String docContent;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * Returns null, so no form class is tied to this model.
	 */
	public Class getFormClass() {
		return null;
	}
}

/*
 * Form for SysTagMonthLog records, holding the tag ID, times, trend and count date as strings.
 */
package com.selnotix.kmss.sys.tag.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.tag.model.SysTagMonthLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysTagMonthLogForm extends ExtendForm {

	private String fdTagId = null;

	public String getFdTagId() {
		return fdTagId;
	}

	public void setFdTagId(String fdTagId) {
		this.fdTagId = fdTagId;
	}

	/**
	 * Times stay a string in the form; any number parsing is left to conversion.
	 */
	private String fdTimes = null;

	public String getFdTimes() {
		return fdTimes;
	}

	public void setFdTimes(String fdTimes) {
		this.fdTimes = fdTimes;
	}

	private String fdTrend = null;

	public String getFdTrend() {
		return fdTrend;
	}

	public void setFdTrend(String fdTrend) {
		this.fdTrend = fdTrend;
	}

	private String fdCountDate = null;

	public String getFdCountDate() {
		return fdCountDate;
	}

	public void setFdCountDate(String fdCountDate) {
		this.fdCountDate = fdCountDate;
	}

	/**
	 * Sets the four fields back to null before the parent reset runs.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdTagId = null;
		this.fdTimes = null;
		this.fdTrend = null;
		this.fdCountDate = null;
		super.reset(mapping, request);
	}

	/**
	 * Binds this form to SysTagMonthLog for conversion.
	 */
	@Override
	public Class getModelClass() {
		return SysTagMonthLog.class;
	}
}

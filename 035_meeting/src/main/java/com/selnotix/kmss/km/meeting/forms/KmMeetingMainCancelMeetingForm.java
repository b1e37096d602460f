/*
 * Holds the request values for cancelling a meeting: the notify type, the ids and names of the
 * people concerned, and the cancel reason. The setters fill these values, and reset sets all four
 * back to null between requests.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmMeetingMainCancelMeetingForm extends ExtendForm {
	private String fdNotifyType = null;

	/**
	 * The ids and the names are two separate strings, and nothing in this form splits them or
	 * checks that they line up.
	 */
	private String fdCancelMeetingPersonIds = null;

	private String fdCancelMeetingPersonNames = null;

	// 取消原因
	private String fdCancelMeetingReason = null;

	public String getFdCancelMeetingReason() {
		return fdCancelMeetingReason;
	}

	public void setFdCancelMeetingReason(String fdCancelMeetingReason) {
		this.fdCancelMeetingReason = fdCancelMeetingReason;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdNotifyType = null;
		fdCancelMeetingPersonIds = null;
		fdCancelMeetingPersonNames = null;
		fdCancelMeetingReason = null;
	}

	public String getFdCancelMeetingPersonIds() {
		return fdCancelMeetingPersonIds;
	}

	public void setFdCancelMeetingPersonIds(String fdCancelMeetingPersonIds) {
		this.fdCancelMeetingPersonIds = fdCancelMeetingPersonIds;
	}

	public String getFdCancelMeetingPersonNames() {
		return fdCancelMeetingPersonNames;
	}

	public void setFdCancelMeetingPersonNames(String fdCancelMeetingPersonNames) {
		this.fdCancelMeetingPersonNames = fdCancelMeetingPersonNames;
	}

	/**
	 * 通知方式
	 */
	public String getFdNotifyType() {
		return fdNotifyType;
	}

	/**
	 * 通知方式
	 */
	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/**
	 * Returns null, so the form is tied to no model class and only carries request values to the
	 * action.
	 */
	public Class getModelClass() {
		return null;
	}

}

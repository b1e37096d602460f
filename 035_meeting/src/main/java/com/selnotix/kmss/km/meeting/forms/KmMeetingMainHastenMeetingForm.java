/*
 * Holds the request values for hastening a meeting: the notify type and the ids and names of the
 * attendees to be reminded. reset sets all three to null between requests.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmMeetingMainHastenMeetingForm extends ExtendForm {

	private String fdNotifyType = null;
	/**
	 * 被催参会人ID
	 */
	private String fdHastenMeetingPersonIds = null;

	/**
	 * 被督参会人姓名
	 */
	private String fdHastenMeetingPersonNames = null;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdNotifyType = null;
		fdHastenMeetingPersonIds = null;
		fdHastenMeetingPersonNames = null;
	}

	public String getFdHastenMeetingPersonIds() {
		return fdHastenMeetingPersonIds;
	}

	public void setFdHastenMeetingPersonIds(String fdHastenMeetingPersonIds) {
		this.fdHastenMeetingPersonIds = fdHastenMeetingPersonIds;
	}

	public String getFdHastenMeetingPersonNames() {
		return fdHastenMeetingPersonNames;
	}

	public void setFdHastenMeetingPersonNames(String fdHastenMeetingPersonNames) {
		this.fdHastenMeetingPersonNames = fdHastenMeetingPersonNames;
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
	 * Returns null, so the form is tied to no model and only carries request values.
	 */
	public Class getModelClass() {
		return null;
	}

}

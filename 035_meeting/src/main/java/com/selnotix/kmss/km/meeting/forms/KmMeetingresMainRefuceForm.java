/*
 * Holds the input for a refusal: a notification type, a notify flag and a reason, with no model
 * class behind it.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmMeetingresMainRefuceForm extends ExtendForm {

	// 通知类型
	private String fdNotifyType = null;

	// 是否通知
	private Boolean fdNotify = null;

	private String fdReason = null;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	

	public Boolean getFdNotify() {
		return fdNotify;
	}

	public void setFdNotify(Boolean fdNotify) {
		this.fdNotify = fdNotify;
	}



	public String getFdReason() {
		return fdReason;
	}



	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}



	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}



	/**
	 * Sets fdNotify to false rather than null, so getFdNotify returns false until a value is set.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdNotifyType = null;
		fdNotify = false;
		fdReason = null;
	}

	public Class getModelClass() {
		// Returns null, so this form names no model type.
		return null;
	}

}

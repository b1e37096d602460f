/*
 * Carries the input for refusing a borrow request: the reason text, whether to notify, and the
 * notification type; no model class and no converters are declared.
 */
package com.selnotix.kmss.km.resource.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

@SuppressWarnings("serial")
public class KmResourceMainRefuceForm extends ExtendForm {
	/**
	 * 通知方式
	 */
	private String fdNotifyType = null;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	private Boolean fdNotify = null;

	public Boolean getFdNotify() {
		return fdNotify;
	}

	public void setFdNotify(Boolean fdNotify) {
		this.fdNotify = fdNotify;
	}

	private String fdReason = null;

	public String getFdReason() {
		return fdReason;
	}

	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		fdNotifyType = null;
		// Set to false, not null, so after reset getFdNotify gives Boolean.FALSE until a setter
		// changes it.
		fdNotify = false;
		fdReason = null;
	}

	public Class getModelClass() {
		return null;
	}

}

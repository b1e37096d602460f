/*
 * Extends the document base-info form with notify type and notify target strings and ties the form
 * to the SysLogFaileJob model.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.sys.log.model.SysLogFaileJob;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysLogFaileJobForm extends SysDocBaseInfoForm {

	private String fdNotifyType;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	private String fdNotifyTargets;

	public String getFdNotifyTargets() {
		return fdNotifyTargets;
	}

	public void setFdNotifyTargets(String fdNotifyTargets) {
		this.fdNotifyTargets = fdNotifyTargets;
	}

	/**
	 * Clears the two notify fields first, then calls the parent reset for the inherited state.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdNotifyType = null;
		this.fdNotifyTargets = null;

		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysLogFaileJob.class;
	}
	
}

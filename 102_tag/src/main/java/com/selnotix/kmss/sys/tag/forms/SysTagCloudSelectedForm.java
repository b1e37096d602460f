/*
 * Form holding one tag ID for SysTagCloudSelected records; reset clears it to null before the
 * parent reset runs.
 */
package com.selnotix.kmss.sys.tag.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.tag.model.SysTagCloudSelected;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysTagCloudSelectedForm extends ExtendForm {

	private String fdTagId = null;

	public String getFdTagId() {
		return fdTagId;
	}

	public void setFdTagId(String fdTagId) {
		this.fdTagId = fdTagId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdTagId = null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class this form converts to and from.
	 */
	@Override
	public Class getModelClass() {
		return SysTagCloudSelected.class;
	}
}

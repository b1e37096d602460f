/*
 * Carries the id of the supervision that an instruction belongs to, and names
 * KmSuperviseInstruction as its model class.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseInstruction;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 督办批示 Form
 */
public class KmSuperviseInstructionForm extends ExtendForm {

	/**
	 * 督办事项ID
	 */
	private String fdMainId;

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Cleared on each reset, so a request without fdMainId does not keep an earlier value.
		fdMainId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<KmSuperviseInstruction> getModelClass() {
		return KmSuperviseInstruction.class;
	}
}

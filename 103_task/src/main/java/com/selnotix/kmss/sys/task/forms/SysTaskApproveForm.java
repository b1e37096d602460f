/*
 * Form bean carrying the approve option, order, score and availability flag as strings, bound to
 * the SysTaskApprove model through getModelClass.
 */
package com.selnotix.kmss.sys.task.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.task.model.SysTaskApprove;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysTaskApproveForm extends ExtendForm {

	private static final long serialVersionUID = 1L;
	
	private String fdApprove = null;

	private String fdOrder = null;
	
	private String fdScore = null;
	
	private String fdIsAvailable = null;
	
	public String getFdApprove() {
		return fdApprove;
	}

	public void setFdApprove(String fdApprove) {
		this.fdApprove = fdApprove;
	}

	public String getFdScore() {
		return fdScore;
	}

	public void setFdScore(String fdScore) {
		this.fdScore = fdScore;
	}

	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		// All four fields return to null before the base reset runs, so a reused form carries none
		// of these values from an earlier request.
		fdApprove = null;
		fdOrder = null;
		fdScore = null;
		fdIsAvailable = null;
		super.reset(mapping, request);
	}
	@Override
    public Class getModelClass() {
		return SysTaskApprove.class;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}
}

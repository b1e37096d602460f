/*
 * Form for a batch change of temporary rights that adds an operation type and a notify type to the
 * fields of BaseAuthTmpForm; getModelClass returns BaseAuthTmpForm itself rather than a separate
 * model class.
 */
package com.selnotix.kmss.sys.right.forms;

import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class TmpBatchChangeRightForm extends BaseAuthTmpForm{

	private String fdOperationType;
	
	public String getFdOperationType() {
		return fdOperationType;
	}
	public void setFdOperationType(String fdOperationType) {
		this.fdOperationType = fdOperationType;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The operation type defaults to "1" before the parent reset runs; this override leaves
		// fdNotifyType unchanged.
		fdOperationType = "1";
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return BaseAuthTmpForm.class;
	}
	
	private String fdNotifyType = null;
	
	public String getFdNotifyType() {
		return fdNotifyType;
	}
	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}
}

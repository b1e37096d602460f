/*
 * Form bean bound to KmImissiveRegDetailAuditNote that carries one approval note as strings:
 * content, approver, department, approval time, approval record id and opinion type. reset nulls
 * these fields and then lets the parent reset run. getToModelPropertyMap adds a date-typed
 * converter for the approval time on top of the inherited mapping.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailAuditNote;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveRegDetailAuditNoteForm extends ExtendForm {

	/**
	 * Static, so it is built once on first use and then shared by every instance of this form.
	 */
	private static com.selnotix.kmss.common.convertor.FormToModelPropertyMap toModelPropertyMap;

	private java.lang.String fdContent;

	private java.lang.String fdApprover;

	private java.lang.String fdApproverDept;

	private java.lang.String fdApprovalTime;

	private java.lang.String fdApprovalRecodeId;

	private java.lang.String fdOpinionType;

	/**
	 * Nulls each field declared here, then runs the parent reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdContent = null;
		fdApprover = null;
		fdApproverDept = null;
		fdApprovalTime = null;
		fdApprovalRecodeId = null;
		fdOpinionType = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<KmImissiveRegDetailAuditNote> getModelClass() {
		return KmImissiveRegDetailAuditNote.class;
	}

	@Override
	public com.selnotix.kmss.common.convertor.FormToModelPropertyMap getToModelPropertyMap() {
		// The first call copies the parent's entries and then adds the approval-time converter;
		// later calls return the cached map unchanged.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new com.selnotix.kmss.common.convertor.FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The approval time travels as a string on the form and is given a converter set to
			// the date type, so it reaches the model as a date rather than as plain text.
			toModelPropertyMap.put("fdApprovalTime",
					new com.selnotix.kmss.common.convertor.FormConvertor_Common(
							"fdApprovalTime").setDateTimeType("date"));
		}
		return toModelPropertyMap;
	}

	public java.lang.String getFdContent() {
		return fdContent;
	}

	public void setFdContent(java.lang.String fdContent) {
		this.fdContent = fdContent;
	}

	public java.lang.String getFdApprover() {
		return fdApprover;
	}

	public void setFdApprover(java.lang.String fdApprover) {
		this.fdApprover = fdApprover;
	}

	public java.lang.String getFdApproverDept() {
		return fdApproverDept;
	}

	public void setFdApproverDept(java.lang.String fdApproverDept) {
		this.fdApproverDept = fdApproverDept;
	}

	public java.lang.String getFdApprovalTime() {
		return fdApprovalTime;
	}

	public void setFdApprovalTime(java.lang.String fdApprovalTime) {
		this.fdApprovalTime = fdApprovalTime;
	}

	public java.lang.String getFdApprovalRecodeId() {
		return fdApprovalRecodeId;
	}

	public void setFdApprovalRecodeId(java.lang.String fdApprovalRecodeId) {
		this.fdApprovalRecodeId = fdApprovalRecodeId;
	}

	public java.lang.String getFdOpinionType() {
		return fdOpinionType;
	}

	public void setFdOpinionType(java.lang.String fdOpinionType) {
		this.fdOpinionType = fdOpinionType;
	}

}

/*
 * Model of a single approval note linked to a detail opinion. It holds the note text, the approver
 * and the approver's department as plain strings, an approval time and a processing record id. It
 * adds one rule to the inherited form mapping so that fdApprovalTime converts as a date, and it
 * exposes its own attachment map.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRegDetailAuditNoteForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

public class KmImissiveRegDetailAuditNote extends BaseModel implements IAttachment {
	/**
	 * Link to the owning opinion; getFdOpinion returns null until setFdOpinion is called.
	 */
	private KmImissiveRegDetailOpinion fdOpinion;
	private String fdContent;
	/**
	 * Kept as text rather than as an organization element, so no id-and-name mapping is registered
	 * for it.
	 */
	private String fdApprover;//审批人
	private String fdApproverDept;//处理人部门/角色
	private java.util.Date fdApprovalTime;//处理时间
	private String fdApprovalRecodeId;//处理记录ID

	@Override
	public Class<KmImissiveRegDetailAuditNoteForm> getFormClass() {
		return KmImissiveRegDetailAuditNoteForm.class;
	}

	/**
	 * Static, so the mapping is built once on the first call and shared by every note.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// fdApprovalTime is the only field here given an explicit convertor, set with the
			// date-time type "date"; the other fields rely on the inherited mapping.
			toFormPropertyMap.put("fdApprovalTime", new ModelConvertor_Common("fdApprovalTime").setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Held by each note, unlike the static property map.
	 */
	protected AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return this.autoHashMap;
	}

	public String getFdContent() {
		return fdContent;
	}

	public KmImissiveRegDetailOpinion getFdOpinion() {
		return fdOpinion;
	}

	public void setFdOpinion(KmImissiveRegDetailOpinion fdOpinion) {
		this.fdOpinion = fdOpinion;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public String getFdApprover() {
		return fdApprover;
	}

	public void setFdApprover(String fdApprover) {
		this.fdApprover = fdApprover;
	}

	public String getFdApproverDept() {
		return fdApproverDept;
	}

	public void setFdApproverDept(String fdApproverDept) {
		this.fdApproverDept = fdApproverDept;
	}

	public Date getFdApprovalTime() {
		return fdApprovalTime;
	}

	public void setFdApprovalTime(Date fdApprovalTime) {
		this.fdApprovalTime = fdApprovalTime;
	}

	public String getFdApprovalRecodeId() {
		return fdApprovalRecodeId;
	}

	public void setFdApprovalRecodeId(String fdApprovalRecodeId) {
		this.fdApprovalRecodeId = fdApprovalRecodeId;
	}
}

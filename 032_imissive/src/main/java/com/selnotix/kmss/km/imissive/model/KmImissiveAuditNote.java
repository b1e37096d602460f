/*
 * Model for an audit note that belongs to a return opinion, holding its content, approver,
 * approver department, approval time and the id of a processing record. It implements IAttachment
 * by handing out a per-instance AutoHashMap built for AttachmentDetailsForm, so attachment forms
 * travel with each note. Conversion to KmImissiveAuditNoteForm uses a static property map: it
 * starts from the parent's entries and adds a date converter for fdApprovalTime.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveAuditNoteForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

public class KmImissiveAuditNote extends BaseModel implements IAttachment {

	@Override
	public Class<KmImissiveAuditNoteForm> getFormClass() {
		return KmImissiveAuditNoteForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is static, so it is built on the first call and then shared by every note
		// instance.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent entries are copied first, so the fdApprovalTime entry put next replaces any
			// parent entry with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Whatever setDateTimeType returns is what gets stored as the converter for this key.
			toFormPropertyMap.put("fdApprovalTime",
					new ModelConvertor_Common("fdApprovalTime")
							.setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}

	@Override
	public AutoHashMap getAttachmentForms() {
		// Returns the same map on each call, the one created with this instance, so forms added to
		// it stay with this note.
		return autoHashMap;
	}

	/**
	 * 填写内容
	 */
	private String fdContent;

	/**
	 * 归属回文意见
	 */
	private KmImissiveReturnOpinion fdOpinion;

	public String getFdContent() {
		return this.fdContent;
	}

	public KmImissiveReturnOpinion getFdOpinion() {
		return this.fdOpinion;
	}

	public void setFdOpinion(KmImissiveReturnOpinion fdOpinion) {
		this.fdOpinion = fdOpinion;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	private String fdApprover;

	public String getFdApprover() {
		return this.fdApprover;
	}

	public void setFdApprover(String fdApprover) {
		this.fdApprover = fdApprover;
	}

	private String fdApproverDept;

	public String getFdApproverDept() {
		return this.fdApproverDept;
	}

	public void setFdApproverDept(String fdApproverDept) {
		this.fdApproverDept = fdApproverDept;
	}

	private Date fdApprovalTime;

	public Date getFdApprovalTime() {
		return this.fdApprovalTime;
	}

	public void setFdApprovalTime(Date fdApprovalTime) {
		this.fdApprovalTime = fdApprovalTime;
	}

	private String fdApprovalRecodeId;// 处理记录Id

	public String getFdApprovalRecodeId() {
		return this.fdApprovalRecodeId;
	}

	public void setFdApprovalRecodeId(String fdApprovalRecodeId) {
		this.fdApprovalRecodeId = fdApprovalRecodeId;
	}

	/**
	 * Created once per instance and returned by getAttachmentForms; subclasses can reach it
	 * because it is protected.
	 */
	protected AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

}

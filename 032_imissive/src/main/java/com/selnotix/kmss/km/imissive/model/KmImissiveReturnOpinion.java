/*
 * Holds one returned opinion with its links to the document (fdImissiveId), the registration
 * detail (fdDetailId) and the unit, plus content that goes through the lazy-field hooks.
 * getToFormPropertyMap builds one shared mapping that adds form fields for the unit's and
 * creator's id and name to the parent's mapping. Attachments live in an AutoHashMap that creates
 * an AttachmentDetailsForm for any key asked for.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReturnOpinionForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.AutoHashMap;


/**
 * 退文意见: the opinion with which a receiving unit returns a registration detail. It also acts
 * as a notification model and an attachment holder.
 */
public class KmImissiveReturnOpinion extends BaseCreateInfoModel implements ISysNotifyModel,
		IAttachment, InterceptFieldEnabled {

	// 拓展信息
	protected String fdAuditNoteIds;

	public String getFdAuditNoteIds() {
		return fdAuditNoteIds;
	}

	public void setFdAuditNoteIds(String fdAuditNoteIds) {
		this.fdAuditNoteIds = fdAuditNoteIds;
	}


	protected String fdRegType;

	public String getFdRegType() {
		return fdRegType;
	}

	public void setFdRegType(String fdRegType) {
		this.fdRegType = fdRegType;
	}

	protected String fdDeliverType;

	public String getFdDeliverType() {
		return fdDeliverType;
	}

	public void setFdDeliverType(String fdDeliverType) {
		this.fdDeliverType = fdDeliverType;
	}

	private String fdImissiveId = null;

	public String getFdImissiveId() {
		return this.fdImissiveId;
	}

	public void setFdImissiveId(String fdImissiveId) {
		this.fdImissiveId = fdImissiveId;
	}

	private String fdDetailId = null;

	public String getFdDetailId() {
		return this.fdDetailId;
	}

	public void setFdDetailId(String fdDetailId) {
		this.fdDetailId = fdDetailId;
	}

	protected KmImissiveUnit fdUnit;

	public KmImissiveUnit getFdUnit() {
		return fdUnit;
	}

	public void setFdUnit(KmImissiveUnit fdUnit) {
		this.fdUnit = fdUnit;
	}

	/*
	 * 反馈内容
	 */
	protected String docContent;

	public String getDocContent() {
		// Returns what readLazyField gives for docContent rather than the bare field.
		return (String) readLazyField("docContent", docContent);
	}

	public void setDocContent(String docContent) {
		// The old and new values both go to writeLazyField, and its result is what gets stored.
		this.docContent = (String) writeLazyField("docContent", this.docContent, docContent);
	}

	@Override
	public Class getFormClass() {
		return KmImissiveReturnOpinionForm.class;
	}

	/**
	 * Static, so one mapping serves every instance; it stays null until the first
	 * getToFormPropertyMap call builds it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied first, so the puts below add to them and replace any
			// parent entry with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// For example, fdUnit.fdName on the model fills fdUnitName on the form.
			toFormPropertyMap.put("fdUnit.fdId", "fdUnitId");
			toFormPropertyMap.put("fdUnit.fdName", "fdUnitName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
		}
		return toFormPropertyMap;
	}

	/**
	 * Per instance, unlike the property map, so each opinion keeps its own attachments.
	 */
	protected AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
}

/*
 * Holds the request fields of a sign-for opinion on one incoming-document registration and pairs
 * them with the KmImissiveRegDetailOpinion model. Getters and setters carry plain strings. reset
 * nulls the unit, content, deliver type, creator, time, registration and detail fields, and then
 * lets ExtendForm reset its own state. getToModelPropertyMap extends the parent's mappings so that
 * the unit and creator ID strings map to KmImissiveUnit and SysOrgElement properties. Each
 * instance keeps its own attachment detail forms, which it exposes through IAttachmentForm.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailOpinion;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 签收意见表单对象
 *
 */
public class KmImissiveRegDetailOpinionForm extends ExtendForm implements IAttachmentForm {

	/**
	 * 已办理一类行政意见IDS
	 */
	protected String fdAuditNoteIds;
	/**
	 * 办理意见单位ID
	 */
	protected String fdUnitId;
	/**
	 * 办理意见单位名称
	 */
	protected String fdUnitName;
	/**
	 * 签收意见
	 */
	private String docContent = null;
	/**
	 * 签收时间
	 */
	private String docCreateTime = null;
	/**
	 * 签收人ID
	 */
	private String docCreatorId = null;
	/**
	 * 签收人
	 */
	private String docCreatorName = null;
	/**
	 * 收文登记ID
	 */
	private String fdImissiveId = null;
	/**
	 * 签收意见明细表ID
	 */
	private String fdDetailId = null;
	
	/**
	 * reset does not clear this field, so a value set earlier stays until a setter replaces it.
	 */
	protected String fdRegType;

	/**
	 * 提交类型
	 */
	protected String fdDeliverType;

	public String getFdAuditNoteIds() {
		return fdAuditNoteIds;
	}

	public void setFdAuditNoteIds(String fdAuditNoteIds) {
		this.fdAuditNoteIds = fdAuditNoteIds;
	}

	public String getFdUnitId() {
		return fdUnitId;
	}

	public void setFdUnitId(String fdUnitId) {
		this.fdUnitId = fdUnitId;
	}

	public String getFdUnitName() {
		return fdUnitName;
	}

	public void setFdUnitName(String fdUnitName) {
		this.fdUnitName = fdUnitName;
	}

	/**
	 * 签收意见
	 */
	public String getDocContent() {
		return this.docContent;
	}

	/**
	 * 签收意见
	 */
	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * 签收时间
	 */
	public String getDocCreateTime() {
		return this.docCreateTime;
	}

	/**
	 * 签收时间
	 */
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 签收人ID
	 */
	public String getDocCreatorId() {
		return this.docCreatorId;
	}

	/**
	 * 签收人ID
	 */
	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * 收文登记ID
	 */
	public String getFdImissiveId() {
		return this.fdImissiveId;
	}

	/**
	 * 收文登记ID
	 */
	public void setFdImissiveId(String fdImissiveId) {
		this.fdImissiveId = fdImissiveId;
	}

	/**
	 * 签收意见明细表ID
	 */
	public String getFdDetailId() {
		return this.fdDetailId;
	}

	/**
	 * 签收意见明细表ID
	 */
	public void setFdDetailId(String fdDetailId) {
		this.fdDetailId = fdDetailId;
	}

	public String getFdRegType() {
		return fdRegType;
	}

	public void setFdRegType(String fdRegType) {
		this.fdRegType = fdRegType;
	}
	
	public String getFdDeliverType() {
		return fdDeliverType;
	}

	public void setFdDeliverType(String fdDeliverType) {
		this.fdDeliverType = fdDeliverType;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * fdAuditNoteIds and fdRegType are not cleared here, and the attachment map is kept as it is.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// 办理意见单位ID
		fdUnitId = null;
		// 办理意见单位名称
		fdUnitName = null;
		// 签收意见
		docContent = null;
		// 提交类型
		fdDeliverType = null;
		// 签收时间
		docCreateTime = null;
		// 签收人ID
		docCreatorId = null;
		// 签收人
		docCreatorName = null;
		// 收文登记ID
		fdImissiveId = null;
		// 签收意见明细表ID
		fdDetailId = null;
		super.reset(mapping, request);
	}

	/**
	 * Names KmImissiveRegDetailOpinion as the model class that this form is paired with.
	 */
	public Class getModelClass() {
		return KmImissiveRegDetailOpinion.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built when first needed and published only when complete. The field is static, so
		// every instance then shares the same map.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Starts from every mapping ExtendForm supplies and then adds the two ID conversions
			// below.
			map.putAll(super.getToModelPropertyMap());
			// The fdUnitId string maps to the model's fdUnit property, typed as KmImissiveUnit.
			map.put("fdUnitId",
					new FormConvertor_IDToModel("fdUnit", KmImissiveUnit.class));
			// The docCreatorId string maps to the model's docCreator property, typed as
			// SysOrgElement.
			map.put("docCreatorId", new FormConvertor_IDToModel(
					"docCreator", SysOrgElement.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * volatile makes sure that a thread which reads a non-null value also sees the map's full
	 * contents. If two threads build it at once, one complete map simply replaces another.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Per-instance holder of AttachmentDetailsForm objects, returned by getAttachmentForms. reset
	 * does not replace it, so its entries survive a reset.
	 */
	private AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
}

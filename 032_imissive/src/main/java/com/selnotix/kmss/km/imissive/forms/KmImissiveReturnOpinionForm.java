/*
 * Holds the request fields of a return opinion on an incoming document and pairs them with the
 * KmImissiveReturnOpinion model. Besides the opinion's unit, content, creator, time and ID
 * strings, it keeps a list of KmImissiveAuditNoteForm rows and a map of attachment detail forms.
 * reset nulls every string field and swaps in a fresh audit-note list before ExtendForm resets.
 * getToModelPropertyMap builds one static map shared by all instances; it extends the parent's
 * mappings with unit and creator ID conversions.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 退文意见表单对象
 *
 */
public class KmImissiveReturnOpinionForm extends ExtendForm implements IAttachmentForm {
	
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
	 * 办理意见
	 */
	private String docContent = null;
	/**
	 * 办理时间
	 */
	private String docCreateTime = null;
	/**
	 * 办理人ID
	 */
	private String docCreatorId = null;
	/**
	 * 办理人
	 */
	private String docCreatorName = null;
	/**
	 * 收文登记ID
	 */
	private String fdImissiveId = null;
	/**
	 * 办理意见明细表ID
	 */
	private String fdDetailId = null;
	
	/**
	 * Unlike the matching field in the sign-for opinion form, this one is cleared by reset.
	 */
	protected String fdRegType;

	/**
	 * 提交类型
	 */
	protected String fdDeliverType;
	
	/**
	 * 已办理一类行政意见IDS
	 */
	public String getFdAuditNoteIds() {
		return fdAuditNoteIds;
	}

	/**
	 * 已办理一类行政意见IDS
	 */
	public void setFdAuditNoteIds(String fdAuditNoteIds) {
		this.fdAuditNoteIds = fdAuditNoteIds;
	}

	/**
	 * 办理意见单位ID
	 */
	public String getFdUnitId() {
		return fdUnitId;
	}

	/**
	 * 办理意见单位ID
	 */
	public void setFdUnitId(String fdUnitId) {
		this.fdUnitId = fdUnitId;
	}

	/**
	 * 办理意见单位名称
	 */
	public String getFdUnitName() {
		return fdUnitName;
	}

	/**
	 * 办理意见单位名称
	 */
	public void setFdUnitName(String fdUnitName) {
		this.fdUnitName = fdUnitName;
	}

	/**
	 * 办理意见
	 */
	public String getDocContent() {
		return this.docContent;
	}

	/**
	 * 办理意见
	 */
	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * 办理时间
	 */
	public String getDocCreateTime() {
		return this.docCreateTime;
	}

	/**
	 * 办理时间
	 */
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 办理人ID
	 */
	public String getDocCreatorId() {
		return this.docCreatorId;
	}

	/**
	 * 办理人ID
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
	 * 办理意见明细表ID
	 */
	public String getFdDetailId() {
		return this.fdDetailId;
	}

	/**
	 * 办理意见明细表ID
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
	 * List of KmImissiveAuditNoteForm rows for this opinion. reset replaces the list object itself
	 * instead of clearing it.
	 */
	protected AutoArrayList fdAuditNoteListForms = new AutoArrayList(
			KmImissiveAuditNoteForm.class);

	public AutoArrayList getFdAuditNoteListForms() {
		return fdAuditNoteListForms;
	}

	/**
	 * Replaces the list object. A null passed here stays until reset creates a new list.
	 */
	public void setFdAuditNoteListForms(AutoArrayList fdAuditNoteListForms) {
		this.fdAuditNoteListForms = fdAuditNoteListForms;
	}
	
	/**
	 * Resets each opinion field listed here, then lets ExtendForm reset its own state.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// 办理意见单位ID
		fdUnitId = null;
		// 办理意见单位名称
		fdUnitName = null;
		// 办理意见
		docContent = null;
		// 提交类型
		fdDeliverType = null;
		// 办理时间
		docCreateTime = null;
		// 办理人ID
		docCreatorId = null;
		// 办理人
		docCreatorName = null;
		// 收文登记ID
		fdImissiveId = null;
		// 办理意见明细表ID
		fdDetailId = null;
		// 已办理一类行政意见IDS
		fdAuditNoteIds = null;
		// Cleared here too, so a reused form does not carry the previous request's value forward.
		fdRegType = null;
		// A new list is created instead of the old one being emptied, so any caller still holding
		// the previous list keeps its rows.
		fdAuditNoteListForms = new AutoArrayList(KmImissiveAuditNoteForm.class);
		// The parent's reset runs last, after this form's own fields are cleared.
		super.reset(mapping, request);
	}

	/**
	 * Names KmImissiveReturnOpinion as the model class that this form is paired with.
	 */
	public Class getModelClass() {
		return KmImissiveReturnOpinion.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// On the first call the shared map is created, filled with the parent's mappings, and then
		// given the unit and creator conversions. Later calls return it unchanged.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdUnitId maps to the model's fdUnit property as a KmImissiveUnit. The next entry
			// maps docCreatorId to docCreator as a SysOrgElement.
			toModelPropertyMap.put("fdUnitId",
					new FormConvertor_IDToModel("fdUnit", KmImissiveUnit.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel(
					"docCreator", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

	/**
	 * Static, so one map serves every instance once it has been built.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Per-instance holder of AttachmentDetailsForm objects. reset leaves it in place, so
	 * attachment entries survive a reset.
	 */
	private AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
}

/*
 * Carries one reply to a collaboration topic between web requests and the KmCollaborateMainReply
 * model. reset clears the reply fields and fills the notify type from KmCollaborateConfig, falling
 * back to the system admin default. getToModelPropertyMap adds converters that turn the parent
 * reply id, the topic id and the creator and alteror ids into model references for the inherited
 * ExtendForm conversion. Attachments are held in the attachmentForms map exposed for
 * IAttachmentForm.
 */
package com.selnotix.kmss.km.collaborate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateConfig;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMainReply;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmCollaborateMainReplyForm extends ExtendForm implements
		IAttachmentForm {

	// docReplyFloor
	private Long docReplyFloor;

	/**
	 * Not cleared by reset; it keeps its value across reuse, as does the attachment map.
	 */
	public Long getDocReplyFloor() {
		return docReplyFloor;
	}

	public void setDocReplyFloor(Long docReplyFloor) {
		this.docReplyFloor = docReplyFloor;
	}

	/**
	 * 附加属性操作
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		// Returns the map itself, so entries added by callers stay with this form.
		return attachmentForms;
	}

	public void setAttachmentForms(AutoHashMap attachmentForms) {
		this.attachmentForms = attachmentForms;
	}

	// 回复类型
	protected String fdReplyType = null;
	/**
	 * reset sets this to 10, so the form carries 10 unless a setter changes it afterwards.
	 */
	protected Integer fdPdaType;

	public String getFdReplyType() {
		return fdReplyType;
	}

	public void setFdReplyType(String fdReplyType) {
		this.fdReplyType = fdReplyType;
	}

	public Integer getFdPdaType() {
		return fdPdaType;
	}

	public void setFdPdaType(Integer fdPdaType) {
		this.fdPdaType = fdPdaType;
	}

	// 回复内容
	protected String fdContent = null;

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	// 通知机制
	protected String fdNotifyType = null;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	// 创建时间
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	// 更新时间
	protected String docAlterTime = null;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	// parent
	protected String fdParentId = null;

	/**
	 * Converted to the model's fdParent as a KmCollaborateMainReply, so a reply can refer to
	 * another reply.
	 */
	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	// fdCommunicationMain
	protected String fdCommunicationMainId = null;

	/**
	 * Converted to the model's fdCommunicationMain as a KmCollaborateMain reference; the matching
	 * name field has no converter.
	 */
	public String getFdCommunicationMainId() {
		return fdCommunicationMainId;
	}

	public void setFdCommunicationMainId(String fdCommunicationMainId) {
		this.fdCommunicationMainId = fdCommunicationMainId;
	}

	protected String fdCommunicationMainName = null;

	public String getFdCommunicationMainName() {
		return fdCommunicationMainName;
	}

	public void setFdCommunicationMainName(String fdCommunicationMainName) {
		this.fdCommunicationMainName = fdCommunicationMainName;
	}

	// docCreator
	protected String docCreatorId = null;

	/**
	 * docCreatorId and docAlterorId become SysOrgElement references on the model; their name
	 * fields have no converter.
	 */
	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	protected String docCreatorName = null;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	// docAlteror
	protected String docAlterorId = null;

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	protected String docAlterorName = null;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	/**
	 * Unlike the topic form, no reminder days are set here; only the notify type comes from the
	 * config, and super.reset runs last.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		KmCollaborateConfig config = null;
		// Any exception from the config is ignored, so fdNotifyType then keeps its previous value
		// while the clearing below still runs.
		try {
			config = new KmCollaborateConfig();
			// Example: a default notify type that StringUtil.isNull reports as missing yields
			// getSysAdmindoDefaultNotifyType() instead.
			fdNotifyType = StringUtil.isNull(config.getDefaultNotifyType()) ? config
					.getSysAdmindoDefaultNotifyType() : config
					.getDefaultNotifyType();
		} catch (Exception e) {
		}
		this.fdReplyType = null;
		this.fdContent = null;
		this.docCreateTime = null;
		this.docAlterTime = null;
		this.fdParentId = null;
		this.fdCommunicationMainId = null;
		this.fdCommunicationMainName = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.docAlterorId = null;
		this.docAlterorName = null;
		this.fdPdaType = 10;
		super.reset(mapping, request);
	}

	/**
	 * Names KmCollaborateMainReply as the model this form is paired with.
	 */
	public Class getModelClass() {
		return KmCollaborateMainReply.class;
	}

	/**
	 * Shared by every instance and built on first use; it is not volatile, and entries are added
	 * directly to this static field.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries go in first, so the puts below replace any parent converter under the
			// same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap
					.put(
							"fdParentId",
							new FormConvertor_IDToModel("fdParent",
									KmCollaborateMainReply.class));
			toModelPropertyMap
					.put(
							"fdCommunicationMainId",
							new FormConvertor_IDToModel("fdCommunicationMain",
									KmCollaborateMain.class));
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));
			toModelPropertyMap.put("docAlterorId",
					new FormConvertor_IDToModel("docAlteror",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}

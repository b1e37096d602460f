/*
 * Model of a reply to a KmCollaborateMain. It holds a floor number, content, reply, notify and
 * device types, the creator and alteror with their times, and an optional parent reply it answers.
 * It implements IAttachment through an AutoHashMap of AttachmentDetailsForm entries. It maps to
 * KmCollaborateMainReplyForm, and getToFormPropertyMap adds the id and name paths of related
 * objects to the inherited property map.
 */
package com.selnotix.kmss.km.collaborate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.collaborate.forms.KmCollaborateMainReplyForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

/**
 * A reply posted under a KmCollaborateMain, numbered by floor; it may answer an earlier reply
 * (fdParent) and carries its own attachments.
 */
public class KmCollaborateMainReply extends BaseModel implements IAttachment {

	/**
	 * Built with AttachmentDetailsForm as its class; there is no setter, so each reply keeps this
	 * one map while only its entries change.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * Long wrapper, so null until a floor is set.
	 */
	protected Long docReplyFloor;

	public Long getDocReplyFloor() {
		return docReplyFloor;
	}

	public void setDocReplyFloor(Long docReplyFloor) {
		this.docReplyFloor = docReplyFloor;
	}

	protected String fdReplyType;

	public String getFdReplyType() {
		return fdReplyType;
	}

	public void setFdReplyType(String fdReplyType) {
		this.fdReplyType = fdReplyType;
	}

	protected Integer fdPdaType;

	public Integer getFdPdaType() {
		return fdPdaType;
	}

	public void setFdPdaType(Integer fdPdaType) {
		this.fdPdaType = fdPdaType;
	}

	protected String fdContent;

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	protected String fdNotifyType;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected Date docAlterTime;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Same type as this class, so replies can chain; null for a reply that answers no earlier
	 * reply.
	 */
	protected KmCollaborateMainReply fdParent;

	public KmCollaborateMainReply getFdParent() {
		return fdParent;
	}

	public void setFdParent(KmCollaborateMainReply fdParent) {
		this.fdParent = fdParent;
	}

	/**
	 * Set when the reply this one answered was deleted.
	 */
	protected Boolean fdIsParentDelete;

	public Boolean getFdIsParentDelete() {
		return fdIsParentDelete;
	}

	public void setFdIsParentDelete(Boolean fdIsParentDelete) {
		this.fdIsParentDelete = fdIsParentDelete;
	}

	/**
	 * The collaboration this reply is under; its fdId and docSubject feed form fields through the
	 * property map.
	 */
	protected KmCollaborateMain fdCommunicationMain;

	public KmCollaborateMain getFdCommunicationMain() {
		return fdCommunicationMain;
	}

	public void setFdCommunicationMain(KmCollaborateMain fdCommunicationMain) {
		this.fdCommunicationMain = fdCommunicationMain;
	}

	protected SysOrgElement docCreator;

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	protected SysOrgElement docAlteror;

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Class getFormClass() {
		return KmCollaborateMainReplyForm.class;
	}

	/**
	 * Static, so all replies share one map, built on the first call of getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once and reused; the inherited entries are copied first, so the entries put below
		// replace any with the same key.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each entry pairs a model property path with a form property name, for example
			// fdParent.fdId with fdParentId.
			toFormPropertyMap.put("fdParent.fdId", "fdParentId");
			toFormPropertyMap.put("fdCommunicationMain.fdId", "fdCommunicationMainId");
			toFormPropertyMap.put("fdCommunicationMain.docSubject", "fdCommunicationMainName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}

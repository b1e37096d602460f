/*
 * Persistent model of one reminder: the document it concerns (id, subject, description, type,
 * module), its recipient, its reminder settings as strings, and three Dates. Every property is
 * stored as given, and this class parses and checks nothing. moduleName is transient and is not
 * filled here, so it stays null until a caller sets it. KmsKnowledgeRemindInfoForm mirrors each
 * property and holds the Dates as text.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.common.forms.KmsKnowledgeRemindInfoForm;

import java.util.Date;

/**
 * 提醒信息: one reminder sent to a user (userId) about a document (docId) of a module (moduleKey)
 * that expires or becomes invalid (noteCategory), with the reminder settings it was sent under.
 */
public class KmsKnowledgeRemindInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String moduleKey;

	/** 模块名称, set for display from moduleKey */
	protected transient String moduleName;

	protected String docSubject;

	protected String docDescription;

	/**
	 * A plain id string rather than an object reference, so loading the reminder does not bring
	 * the document along.
	 */
	protected String docId;

	protected String docType;

	/**
	 * Free text; no constant in this class limits its values.
	 */
	protected String noteCategory;

	protected String remindType;

	/**
	 * The recipient is an id string, not an organization object.
	 */
	protected String userId;

	/**
	 * beforeTime and timeUnit are both text; combining them into a point in time is left to the
	 * code that reads them.
	 */
	protected String beforeTime;

	protected String timeUnit;

	protected String batchId;

	/**
	 * Each of these three is a single string, so any multi-value selection they hold is in the
	 * caller's encoding.
	 */
	protected String fdRemindCategorys;

	protected String fdRemindNotifyTypes;

	protected String fdRemindPersonTypes;

	/**
	 * Real Dates here, unlike the matching text fields of the form.
	 */
	protected Date docCreateTime;

	protected Date docExpireTime;

	protected Date docRemindTime;

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocDescription() {
		return docDescription;
	}

	public void setDocDescription(String docDescription) {
		this.docDescription = docDescription;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getNoteCategory() {
		return noteCategory;
	}

	public void setNoteCategory(String noteCategory) {
		this.noteCategory = noteCategory;
	}

	public String getRemindType() {
		return remindType;
	}

	public void setRemindType(String remindType) {
		this.remindType = remindType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBeforeTime() {
		return beforeTime;
	}

	public void setBeforeTime(String beforeTime) {
		this.beforeTime = beforeTime;
	}

	public String getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getFdRemindCategorys() {
		return fdRemindCategorys;
	}

	public void setFdRemindCategorys(String fdRemindCategorys) {
		this.fdRemindCategorys = fdRemindCategorys;
	}

	public String getFdRemindNotifyTypes() {
		return fdRemindNotifyTypes;
	}

	public void setFdRemindNotifyTypes(String fdRemindNotifyTypes) {
		this.fdRemindNotifyTypes = fdRemindNotifyTypes;
	}

	public String getFdRemindPersonTypes() {
		return fdRemindPersonTypes;
	}

	public void setFdRemindPersonTypes(String fdRemindPersonTypes) {
		this.fdRemindPersonTypes = fdRemindPersonTypes;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocExpireTime() {
		return docExpireTime;
	}

	public void setDocExpireTime(Date docExpireTime) {
		this.docExpireTime = docExpireTime;
	}

	public Date getDocRemindTime() {
		return docRemindTime;
	}

	public void setDocRemindTime(Date docRemindTime) {
		this.docRemindTime = docRemindTime;
	}

	@Override
	public Class getFormClass() {
		return KmsKnowledgeRemindInfoForm.class;
	}
}

/*
 * Carries one reminder record between the request and KmsKnowledgeRemindInfo as plain strings, one
 * field for each model property of the same name. The three times are Dates on the model and text
 * here. moduleName matches a transient display value on the model. reset nulls every field of this
 * class and then lets ExtendForm reset its own, so a reused form starts empty. getModelClass names
 * the model that the framework converts this form into.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsKnowledgeRemindInfo;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 提醒信息 表单
 */
public class KmsKnowledgeRemindInfoForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	protected String moduleKey = null;

	/**
	 * Display text matching the model's transient moduleName; nothing in this form derives it from
	 * moduleKey.
	 */
	protected String moduleName = null;

	protected String docSubject = null;

	protected String docDescription = null;

	protected String docId = null;

	protected String docType = null;

	/**
	 * Free text; this form checks neither noteCategory nor remindType against any fixed set of
	 * values.
	 */
	protected String noteCategory = null;

	protected String remindType = null;

	protected String userId = null;

	/**
	 * beforeTime and timeUnit are raw text; this form parses and checks nothing, so an invalid
	 * number only surfaces where the value is converted.
	 */
	protected String beforeTime = null;

	protected String timeUnit = null;

	protected String batchId = null;

	/**
	 * fdRemindCategorys, fdRemindNotifyTypes and fdRemindPersonTypes are each a single string, so
	 * any multi-value selection they carry stays in the caller's encoding.
	 */
	protected String fdRemindCategorys = null;

	protected String fdRemindNotifyTypes = null;

	protected String fdRemindPersonTypes = null;

	/**
	 * docCreateTime, docExpireTime and docRemindTime are text here but Date in
	 * KmsKnowledgeRemindInfo, so each is converted when copied to or from the model.
	 */
	protected String docCreateTime = null;

	protected String docExpireTime = null;

	protected String docRemindTime = null;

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

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocExpireTime() {
		return docExpireTime;
	}

	public void setDocExpireTime(String docExpireTime) {
		this.docExpireTime = docExpireTime;
	}

	public String getDocRemindTime() {
		return docRemindTime;
	}

	public void setDocRemindTime(String docRemindTime) {
		this.docRemindTime = docRemindTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Nulls each of the eighteen fields declared above; a field added to the class must also
		// be added here, or it keeps its value across resets.
		moduleKey = null;
		moduleName = null;
		docSubject = null;
		docDescription = null;
		docId = null;
		docType = null;
		noteCategory = null;
		remindType = null;
		userId = null;
		beforeTime = null;
		timeUnit = null;
		batchId = null;
		fdRemindCategorys = null;
		fdRemindNotifyTypes = null;
		fdRemindPersonTypes = null;
		docCreateTime = null;
		docExpireTime = null;
		docRemindTime = null;
		// Runs after the fields of this class are cleared, so ExtendForm also clears its own
		// inherited state.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsKnowledgeRemindInfo.class;
	}
}

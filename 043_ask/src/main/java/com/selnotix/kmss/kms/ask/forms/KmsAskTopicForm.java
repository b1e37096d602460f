/*
 * Carries an ask topic between web requests and the KmsAskTopic model, with every scalar value
 * held as a string, including scores, counts, flags and times. The topic's posts travel as a
 * nested list of KmsAskPostForm objects. getToModelPropertyMap maps that list to the model,
 * together with the creator, poster, last poster and category id fields. reset clears most fields
 * and replaces the post list before a request refills the form. Attachment, tag and read-log data
 * sit in helper objects that are built once per instance and that reset does not touch.
 */
package com.selnotix.kmss.kms.ask.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * Implements three interfaces so the attachment, tag and read-log parts can reach their data
 * through getAttachmentForms, getSysTagMainForm and getReadLogForm.
 */
public class KmsAskTopicForm extends ExtendForm implements IAttachmentForm,
		ISysTagMainForm, ISysReadLogForm {
	protected String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	protected String fdScore = null;

	public String getFdScore() {
		return fdScore;
	}

	public void setFdScore(String fdScore) {
		this.fdScore = fdScore;
	}

	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String fdLastModifiedTime = null;

	public String getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(String fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}
	
	protected String fdIntroduceTime = null;
	
	public String getFdIntroduceTime() {
		return fdIntroduceTime;
	}
	
	public void setFdIntroduceTime(String fdIntroduceTime) {
		this.fdIntroduceTime = fdIntroduceTime;
	}
	
	//文档是否在首页置顶
	private String docIsIndexTop = null;
	
	public String getDocIsIndexTop() {
		return docIsIndexTop;
	}

	public void setDocIsIndexTop(String docIsIndexTop) {
		this.docIsIndexTop = docIsIndexTop;
	}
	
	/**
	 * Of the pinning fields, only fdSetTopTime is cleared by reset. fdSetTopLevel, fdSetTopReason,
	 * fdTopCategoryId and docIsIndexTop keep their values across it.
	 */
	protected String fdSetTopTime = null;
	
	public String getFdSetTopTime() {
		return fdSetTopTime;
	}
	
	public void setFdSetTopTime(String fdSetTopTime) {
		this.fdSetTopTime = fdSetTopTime;
	}
	
	protected String fdSetTopLevel = null;
	
	public String getFdSetTopLevel() {
		return fdSetTopLevel;
	}
	
	public void setFdSetTopLevel(String fdSetTopLevel) {
		this.fdSetTopLevel = fdSetTopLevel;
	}
	
	protected String fdSetTopReason = null;
	
	public String getFdSetTopReason() {
		return fdSetTopReason;
	}
	
	public void setFdSetTopReason(String fdSetTopReason) {
		this.fdSetTopReason = fdSetTopReason;
	}
	
	protected String fdTopCategoryId = null;

	public String getFdTopCategoryId() {
		return fdTopCategoryId;
	}

	public void setFdTopCategoryId(String fdTopCategoryId) {
		this.fdTopCategoryId = fdTopCategoryId;
	}
	
	protected String fdPostTime = null;

	public String getFdPostTime() {
		return fdPostTime;
	}

	public void setFdPostTime(String fdPostTime) {
		this.fdPostTime = fdPostTime;
	}

	protected String fdLastPostTime = null;

	public String getFdLastPostTime() {
		return fdLastPostTime;
	}

	public void setFdLastPostTime(String fdLastPostTime) {
		this.fdLastPostTime = fdLastPostTime;
	}

	protected String fdEndTime = null;

	public String getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(String fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	protected String fdReplyCount = null;

	public String getFdReplyCount() {
		return fdReplyCount;
	}

	public void setFdReplyCount(String fdReplyCount) {
		this.fdReplyCount = fdReplyCount;
	}

	protected String fdStatus = null;

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}
	
	protected String fdPosterType = null;
	
	/**
	 * Paired id and name strings declared without an initializer, so they start as null by Java
	 * default. reset does not clear either of them.
	 */
	protected String domainExpertIds;
	protected String domainExpertNames;
	
	public String getFdPosterType() {
		return fdPosterType;
	}
	
	public void setFdPosterType(String fdPosterType) {
		this.fdPosterType = fdPosterType;
	}
	
	public String getDomainExpertIds() {
		return domainExpertIds;
	}

	public void setDomainExpertIds(String domainExpertIds) {
		this.domainExpertIds = domainExpertIds;
	}

	public String getDomainExpertNames() {
		return domainExpertNames;
	}

	public void setDomainExpertNames(String domainExpertNames) {
		this.domainExpertNames = domainExpertNames;
	}

	protected String docContent = null;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	protected String docCreatorId = null;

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

	protected String fdPosterId = null;

	public String getFdPosterId() {
		return fdPosterId;
	}

	public void setFdPosterId(String fdPosterId) {
		this.fdPosterId = fdPosterId;
	}

	protected String fdPosterName = null;

	public String getFdPosterName() {
		return fdPosterName;
	}

	public void setFdPosterName(String fdPosterName) {
		this.fdPosterName = fdPosterName;
	}

	protected String fdLastPosterId = null;

	public String getFdLastPosterId() {
		return fdLastPosterId;
	}

	public void setFdLastPosterId(String fdLastPosterId) {
		this.fdLastPosterId = fdLastPosterId;
	}

	protected String fdLastPosterName = null;

	public String getFdLastPosterName() {
		return fdLastPosterName;
	}

	public void setFdLastPosterName(String fdLastPosterName) {
		this.fdLastPosterName = fdLastPosterName;
	}

	protected String fdKmsAskCategoryId = null;

	public String getFdKmsAskCategoryId() {
		return fdKmsAskCategoryId;
	}

	public void setFdKmsAskCategoryId(String fdKmsAskCategoryId) {
		this.fdKmsAskCategoryId = fdKmsAskCategoryId;
	}

	protected String fdKmsAskCategoryName = null;
	
	/**
	 * Declared without an initializer and so null at first. reset clears fdIsLimit and the two
	 * fdPosterTypeList strings but leaves docStatus unchanged.
	 */
	protected String fdIsLimit;
	protected String docStatus;
	protected String fdPosterTypeListIds;
	protected String fdPosterTypeListNames;

	public String getFdKmsAskCategoryName() {
		return fdKmsAskCategoryName;
	}

	public void setFdKmsAskCategoryName(String fdKmsAskCategoryName) {
		this.fdKmsAskCategoryName = fdKmsAskCategoryName;
	}

	public String getFdIsLimit() {
		return fdIsLimit;
	}

	public void setFdIsLimit(String fdIsLimit) {
		this.fdIsLimit = fdIsLimit;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getFdPosterTypeListIds() {
		return fdPosterTypeListIds;
	}

	public void setFdPosterTypeListIds(String fdPosterTypeListIds) {
		this.fdPosterTypeListIds = fdPosterTypeListIds;
	}

	public String getFdPosterTypeListNames() {
		return fdPosterTypeListNames;
	}

	public void setFdPosterTypeListNames(String fdPosterTypeListNames) {
		this.fdPosterTypeListNames = fdPosterTypeListNames;
	}

	/**
	 * Nested forms for the topic's posts, created with KmsAskPostForm.class. The setter can swap
	 * in a whole list, and reset replaces it with a fresh one. A reference taken from the getter
	 * before reset therefore no longer reflects the form.
	 */
	protected AutoArrayList fdKmsAskPostListForms = new AutoArrayList(
			KmsAskPostForm.class);

	public AutoArrayList getFdKmsAskPostListForms() {
		return fdKmsAskPostListForms;
	}

	public void setFdKmsAskPostListForms(AutoArrayList fdKmsAskPostListForms) {
		this.fdKmsAskPostListForms = fdKmsAskPostListForms;
	}

	/**
	 * Nulls the topic's string fields, including fdGroupId and fdPostFrom, which are declared
	 * further down, then calls ExtendForm.reset. Fields not assigned here keep their current
	 * values across a reset: docIsIndexTop, fdSetTopLevel, fdSetTopReason, fdTopCategoryId,
	 * domainExpertIds, domainExpertNames, docStatus and docReadCount.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		fdScore = null;
		docCreateTime = null;
		fdLastModifiedTime = null;
		fdIntroduceTime = null;
		fdSetTopTime = null;
		fdPostTime = null;
		fdLastPostTime = null;
		fdEndTime = null;
		fdReplyCount = null;
		fdStatus = null;
		fdPosterType = null;
		docCreatorId = null;
		docCreatorName = null;
		fdPosterId = null;
		fdPosterName = null;
		fdLastPosterId = null;
		fdLastPosterName = null;
		fdKmsAskCategoryId = null;
		fdKmsAskCategoryName = null;
		docContent = null;
		fdIsLimit =null;
		fdPosterTypeListIds=null;
		fdPosterTypeListNames=null;
		fdGroupId = null;
		fdPostFrom = null;
		// Assigns a new list rather than clearing the old one. Posts bound in an earlier request
		// are dropped from the form, and any list handed out earlier stays as it was.
		fdKmsAskPostListForms = new AutoArrayList(KmsAskPostForm.class);
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmsAskTopic.class;
	}

	/**
	 * Static and built lazily, so one mapping is shared by every KmsAskTopicForm after the first
	 * call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Starts from the parent's mapping, then registers five entries. Three are id converters
	 * targeting SysOrgElement, for docCreatorId, fdPosterId and fdLastPosterId. One converts
	 * fdKmsAskCategoryId to KmsAskCategory, and a list converter handles fdKmsAskPostListForms.
	 * Here fdPosterId targets SysOrgElement, while KmsAskPostForm maps its own fdPosterId to
	 * SysOrgPerson.
	 */
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel(
					"docCreator", SysOrgElement.class));
			toModelPropertyMap.put("fdPosterId", new FormConvertor_IDToModel(
					"fdPoster", SysOrgElement.class));
			toModelPropertyMap.put("fdLastPosterId",
					new FormConvertor_IDToModel("fdLastPoster",
							SysOrgElement.class));
			// The list converter is given the model list property fdKmsAskPostList and
			// fdKmsAskTopic. KmsAskPostForm uses that same property name as the target of its
			// topic id.
			toModelPropertyMap
					.put("fdKmsAskPostListForms",
							new FormConvertor_FormListToModelList(
									"fdKmsAskPostList", "fdKmsAskTopic"));
			toModelPropertyMap.put("fdKmsAskCategoryId",
					new FormConvertor_IDToModel("fdKmsAskCategory",
							KmsAskCategory.class));
		}
		return toModelPropertyMap;
	}

	/**
	 * Attachment entries, given AttachmentDetailsForm.class. The map is created with the form and
	 * kept through reset.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	// 本文点击量
	private String docReadCount = null;

	/**
	 * Read count of the topic, held as a string. reset leaves it unchanged.
	 */
	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * Tag data for ISysTagMainForm. The field shares its type's name, and reset does not replace
	 * it.
	 */
	SysTagMainForm SysTagMainForm = new SysTagMainForm();

	public SysTagMainForm getSysTagMainForm() {
		return SysTagMainForm;
	}
	
	/**
	 * Read-log data exposed through ISysReadLogForm. There is one instance per form, and it is
	 * never reassigned.
	 */
	private ReadLogForm readLogForm = new ReadLogForm();

	public ReadLogForm getReadLogForm() {
		return readLogForm;
	}

	/**
	 * Both fields are cleared by reset even though they are declared after it. fdPostFrom is
	 * private while fdGroupId is protected.
	 */
	protected String fdGroupId;
	private String fdPostFrom;

	public String getFdGroupId() {
		return fdGroupId;
	}

	public void setFdGroupId(String fdGroupId) {
		this.fdGroupId = fdGroupId;
	}
	
	public String getFdPostFrom() {
		return fdPostFrom;
	}

	public void setFdPostFrom(String fdPostFrom) {
		this.fdPostFrom = fdPostFrom;
	}

}

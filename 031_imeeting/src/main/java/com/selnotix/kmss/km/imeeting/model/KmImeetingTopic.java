/*
 * Adds to ExtendAuthModel a subject, the source document's model name and id as two plain strings,
 * a draft flag that starts FALSE, and a topic category typed by the ISysSimpleCategoryModel
 * interface. For the workflow interface it owns a SysWfBusinessModel and an AutoHashMap of
 * AttachmentDetailsForm entries, both created with the instance, so their getters never return
 * null; neither has a setter, so these objects stay the same for the life of the instance.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.km.imeeting.forms.KmImeetingTopicForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.AutoHashMap;

/**
 * 会议议题: a topic put forward for meetings, possibly by another document (fdModelName,
 * fdModelId); such a topic stays a draft of that document (fdIsOtherDraft) until it is submitted.
 */
public class KmImeetingTopic extends ExtendAuthModel implements ISysWfMainModel {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * Only the id string is kept, not a reference, so nothing loads or checks the source document
	 * when a topic is read; both strings stay null for a topic with no source.
	 */
	protected String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	protected Boolean fdIsOtherDraft = Boolean.FALSE;

	public Boolean getFdIsOtherDraft() {
		return fdIsOtherDraft;
	}

	public void setFdIsOtherDraft(Boolean fdIsOtherDraft) {
		this.fdIsOtherDraft = fdIsOtherDraft;
	}

	/**
	 * 议题分类
	 */
	protected ISysSimpleCategoryModel fdTopicCategory;

	public ISysSimpleCategoryModel getFdTopicCategory() {
		return fdTopicCategory;
	}

	public void setFdTopicCategory(ISysSimpleCategoryModel fdTopicCategory) {
		this.fdTopicCategory = fdTopicCategory;
	}

	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	@Override
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	@Override
	public Class getFormClass() {
		return KmImeetingTopicForm.class;
	}
}

/*
 * Holds the fields of an ask post as strings, including numbers such as fdAgreeNum and times such
 * as fdPostTime. getModelClass names KmsAskPost as the target model. getToModelPropertyMap
 * supplies converters for the two id fields. reset clears the string fields before the form is
 * refilled. Tag data and attachment entries sit in helper objects that are built once per instance
 * and that reset does not touch.
 */
package com.selnotix.kmss.kms.ask.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainForm;
import com.selnotix.kmss.util.AutoHashMap;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsAskPostForm extends ExtendForm implements IAttachmentForm,
		ISysTagMainForm {
	protected String docContent = null;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	protected String fdIsBest = null;

	public String getFdIsBest() {
		return fdIsBest;
	}

	public void setFdIsBest(String fdIsBest) {
		this.fdIsBest = fdIsBest;
	}

	protected String fdAgreeNum = null;

	public String getFdAgreeNum() {
		return fdAgreeNum;
	}

	public void setFdAgreeNum(String fdAgreeNum) {
		this.fdAgreeNum = fdAgreeNum;
	}

	protected String fdPostTime = null;

	public String getFdPostTime() {
		return fdPostTime;
	}

	public void setFdPostTime(String fdPostTime) {
		this.fdPostTime = fdPostTime;
	}

	protected String fdCommentNum = null;

	public String getFdCommentNum() {
		return fdCommentNum;
	}

	public void setFdCommentNum(String fdCommentNum) {
		this.fdCommentNum = fdCommentNum;
	}

	protected String fdKmsAskTopicId = null;

	public String getFdKmsAskTopicId() {
		return fdKmsAskTopicId;
	}

	public void setFdKmsAskTopicId(String fdKmsAskTopicId) {
		this.fdKmsAskTopicId = fdKmsAskTopicId;
	}

	protected String fdKmsAskTopicName = null;

	public String getFdKmsAskTopicName() {
		return fdKmsAskTopicName;
	}

	public void setFdKmsAskTopicName(String fdKmsAskTopicName) {
		this.fdKmsAskTopicName = fdKmsAskTopicName;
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

	/**
	 * Sets every string field of this class to null, then lets ExtendForm reset its own state. The
	 * tag form and the attachment map are kept as they are.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docContent = null;
		fdIsBest = null;
		fdAgreeNum = null;
		fdPostTime = null;
		fdCommentNum = null;
		fdKmsAskTopicId = null;
		fdKmsAskTopicName = null;
		fdPosterId = null;
		fdPosterName = null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmsAskPost.class;
	}

	/**
	 * Static, so one mapping is built on first use and shared by every KmsAskPostForm. It is a
	 * separate field from the mapping held by KmsAskTopicForm.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Copies the parent's mapping first, then adds converters for the form keys fdKmsAskTopicId
	 * and fdPosterId. Each converter is given the model property name and the class it targets.
	 * Later calls skip the block and return the cached map, so the parent mapping is read only on
	 * the first call.
	 */
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdKmsAskTopicId",
					new FormConvertor_IDToModel("fdKmsAskTopic",
							KmsAskTopic.class));
			toModelPropertyMap.put("fdPosterId",
					new FormConvertor_IDToModel("fdPoster",
							SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}

	SysTagMainForm SysTagMainForm = new SysTagMainForm();

	public SysTagMainForm getSysTagMainForm() {
		return SysTagMainForm;
	}

	/**
	 * Attachment entries, given AttachmentDetailsForm.class. The map is created with the form and
	 * kept through reset.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

}

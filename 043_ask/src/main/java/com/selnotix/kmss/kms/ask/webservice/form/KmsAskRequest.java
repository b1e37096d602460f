/*
 * Input for creating a question topic; KmsAskProcessor copies it onto a topic form and, after the
 * topic is created, passes the whole request to saveKmsWebserviceAuth along with the new id.
 * fdPosterType must parse as an integer, and only when it equals "1" is fdPosterTypeListIds
 * resolved to organization elements and written back to the form as a multi-value string.
 */
package com.selnotix.kmss.kms.ask.webservice.form;

import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;

import java.util.List;

public class KmsAskRequest extends KmsAuthRequest {

	private static final long serialVersionUID = 5886107738937702881L;

	/**
	 * Required, together with docContent.
	 */
	private String docSubject;

	private String fdScore;

	private String docContent;

	/**
	 * When blank, the processor uses the unclassified category, adding one first if none exists.
	 */
	private String fdKmsAskCategoryId;
	
	private String tags;
	/**
	 * 发帖类型
	 */
	private String fdPosterType;
	
	/**
	 * 发帖类型对应的组织元素ID
	 */
	private String fdPosterTypeListIds;
	
	/**
	 * Size-checked during validation and saved only after the topic exists, since saving needs the
	 * new topic id.
	 */
	private List<AttachmentForm> attachments;
	
	private String fdDocCreator;

	public String getFdDocCreator() {
		return fdDocCreator;
	}
	
	public void setFdDocCreator(String fdDocCreator) {
		this.fdDocCreator = fdDocCreator;
	}
	
	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdScore() {
		return fdScore;
	}

	public void setFdScore(String fdScore) {
		this.fdScore = fdScore;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getFdKmsAskCategoryId() {
		return fdKmsAskCategoryId;
	}

	public void setFdKmsAskCategoryId(String fdKmsAskCategoryId) {
		this.fdKmsAskCategoryId = fdKmsAskCategoryId;
	}

	public List<AttachmentForm> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<AttachmentForm> attachments) {
		this.attachments = attachments;
	}

	public String getFdPosterType() {
		return fdPosterType;
	}

	public void setFdPosterType(String fdPosterType) {
		this.fdPosterType = fdPosterType;
	}

	public String getFdPosterTypeListIds() {
		return fdPosterTypeListIds;
	}

	public void setFdPosterTypeListIds(String fdPosterTypeListIds) {
		this.fdPosterTypeListIds = fdPosterTypeListIds;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

}

/*
 * Carries a comment on an answer between a web request and the KmsAskComment model: the content,
 * the comment time, the poster and the answer. Every value is held as a plain string. reset wipes
 * the form before it is refilled, and the static converter map tells the base form which ID fields
 * become linked model objects.
 */
package com.selnotix.kmss.kms.ask.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.ask.model.KmsAskComment;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsAskCommentForm extends ExtendForm {

	protected String docContent = null;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * Kept as the raw request text; this form does no date parsing.
	 */
	protected String fdCommentTime = null;

	public String getFdCommentTime() {
		return fdCommentTime;
	}

	public void setFdCommentTime(String fdCommentTime) {
		this.fdCommentTime = fdCommentTime;
	}

	// 评论人ID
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

	// 回答ID
	protected String fdKmsAskPostId = null;

	public String getFdKmsAskPostId() {
		return fdKmsAskPostId;
	}

	public void setFdKmsAskPostId(String fdKmsAskPostId) {
		this.fdKmsAskPostId = fdKmsAskPostId;
	}

	protected String fdKmsAskPostName = null;

	public String getFdKmsAskPostName() {
		return fdKmsAskPostName;
	}

	public void setFdKmsAskPostName(String fdKmsAskPostName) {
		this.fdKmsAskPostName = fdKmsAskPostName;
	}

	/**
	 * Nulls each field of this form first and then lets the parent reset its own state, so a
	 * reused form starts empty.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docContent = null;
		fdCommentTime = null;
		fdPosterId = null;
		fdPosterName = null;
		fdKmsAskPostId = null;
		fdKmsAskPostName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsAskComment.class;
	}

	/**
	 * Static, so the map is built once and then shared by all instances of this form class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * On the first call, copies the parent's entries and adds converters. These map fdPosterId to
	 * the fdPoster organization element and fdKmsAskPostId to the fdKmsAskPost answer. Later calls
	 * return the cached map.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdPosterId",
					new FormConvertor_IDToModel("fdPoster", SysOrgElement.class));
			toModelPropertyMap.put("fdKmsAskPostId", new FormConvertor_IDToModel("fdKmsAskPost",KmsAskPost.class));
		}
		return toModelPropertyMap;
	}
}

/*
 * Carries an addition's text and the ids of the answer and question it belongs to, between the web
 * layer and KmsAskAddition. reset clears these three fields before delegating to the parent, so a
 * reused instance starts empty. getToModelPropertyMap extends the parent's map so that each id
 * string is converted into a KmsAskPost or KmsAskTopic on fdKmsAskPost or fdKmsAskTopic.
 */
package com.selnotix.kmss.kms.ask.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.ask.model.KmsAskAddition;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * Form for an addition to a question or to an answer.
 */
public class KmsAskAdditionForm extends ExtendForm {

	protected String docContent = null;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	// 回答ID
	protected String fdKmsAskPostId = null;

	public String getFdKmsAskPostId() {
		return fdKmsAskPostId;
	}

	public void setFdKmsAskPostId(String fdKmsAskPostId) {
		this.fdKmsAskPostId = fdKmsAskPostId;
	}

	// 提问ID
	protected String fdKmsAskTopicId = null;

	public String getFdKmsAskTopicId() {
		return fdKmsAskTopicId;
	}

	public void setFdKmsAskTopicId(String fdKmsAskTopicId) {
		this.fdKmsAskTopicId = fdKmsAskTopicId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docContent = null;
		fdKmsAskPostId = null;
		fdKmsAskTopicId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsAskAddition.class;
	}

	/**
	 * Shared by every instance of this form, and built on the first getToModelPropertyMap call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries go in first, so the two id convertors below override any parent
			// entry with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdKmsAskPostId", new FormConvertor_IDToModel("fdKmsAskPost", KmsAskPost.class));
			toModelPropertyMap.put("fdKmsAskTopicId", new FormConvertor_IDToModel("fdKmsAskTopic", KmsAskTopic.class));
		}
		return toModelPropertyMap;
	}
}

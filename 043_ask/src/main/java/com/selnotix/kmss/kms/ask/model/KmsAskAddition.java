/*
 * Persists an addition's text, with creator details from BaseCreateInfoModel, and references the
 * answer and the question it adds to. getToFormPropertyMap flattens each reference to its fdId
 * under the form's fdKmsAskPostId and fdKmsAskTopicId, the reverse of KmsAskAdditionForm's id
 * convertors.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.kms.ask.forms.KmsAskAdditionForm;

/**
 * 黑马问答-补充对象：对提问（fdKmsAskTopic）或回答（fdKmsAskPost）的补充内容
 * 
 */
public class KmsAskAddition extends BaseCreateInfoModel {

	@Override
	public Class getFormClass() {
		return KmsAskAdditionForm.class;
	}

	/**
	 * 补充内容
	 */
	protected String docContent;

	/**
	 * 补充的回答
	 */
	protected KmsAskPost fdKmsAskPost;

	/**
	 * 补充的提问
	 */
	protected KmsAskTopic fdKmsAskTopic;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public KmsAskPost getFdKmsAskPost() {
		return fdKmsAskPost;
	}

	public void setFdKmsAskPost(KmsAskPost fdKmsAskPost) {
		this.fdKmsAskPost = fdKmsAskPost;
	}

	public KmsAskTopic getFdKmsAskTopic() {
		return fdKmsAskTopic;
	}

	public void setFdKmsAskTopic(KmsAskTopic fdKmsAskTopic) {
		this.fdKmsAskTopic = fdKmsAskTopic;
	}

	/**
	 * One map shared by all instances, built on the first call from the parent's entries plus the
	 * two id paths.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdKmsAskPost.fdId", "fdKmsAskPostId");
			toFormPropertyMap.put("fdKmsAskTopic.fdId", "fdKmsAskTopicId");
		}
		return toFormPropertyMap;
	}
}

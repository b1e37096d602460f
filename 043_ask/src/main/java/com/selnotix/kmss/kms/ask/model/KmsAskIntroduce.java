/*
 * Models the forwarding of an ask topic: who forwarded it, when, why, and which topic. Besides the
 * plain accessors, it names its form class and builds a shared map from model property paths to
 * form fields. Through this map the forwarder and the topic reach the form as separate id and name
 * fields.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.ask.forms.KmsAskIntroduceForm;

/**
 * 黑马问答-转发对象
 * 
 */
public class KmsAskIntroduce extends BaseModel {

	@Override
	public Class getFormClass() {
		return KmsAskIntroduceForm.class;
	}

	/**
	 * 转发要素：转发时间
	 */
	protected java.util.Date fdIntroduceTime;

	/**
	 * 转发要素：转发原因
	 */
	protected String fdReason;

	/**
	 * 转发要素：转发人
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdPoster;

	/**
	 * 转发要素：问答主题
	 */
	protected KmsAskTopic fdKmsAskTopic;

	public java.util.Date getFdIntroduceTime() {
		return fdIntroduceTime;
	}

	public void setFdIntroduceTime(java.util.Date fdIntroduceTime) {
		this.fdIntroduceTime = fdIntroduceTime;
	}

	public String getFdReason() {
		return fdReason;
	}

	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdPoster() {
		return fdPoster;
	}

	public void setFdPoster(
			com.selnotix.kmss.sys.organization.model.SysOrgElement fdPoster) {
		this.fdPoster = fdPoster;
	}

	public KmsAskTopic getFdKmsAskTopic() {
		return fdKmsAskTopic;
	}

	public void setFdKmsAskTopic(KmsAskTopic fdKmsAskTopic) {
		this.fdKmsAskTopic = fdKmsAskTopic;
	}

	/**
	 * Static, so the map is built once on first access and shared by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdPoster.fdId", "fdPosterId");

			toFormPropertyMap.put("fdPoster.fdName", "fdPosterName");
			toFormPropertyMap.put("fdKmsAskTopic.fdId", "fdKmsAskTopicId");

			// The form shows the topic's subject as fdKmsAskTopicName, next to its id in
			// fdKmsAskTopicId.
			toFormPropertyMap
					.put("fdKmsAskTopic.docSubject", "fdKmsAskTopicName");
		}
		return toFormPropertyMap;
	}
}

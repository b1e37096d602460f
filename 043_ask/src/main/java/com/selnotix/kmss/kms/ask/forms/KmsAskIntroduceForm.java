/*
 * Carries a recommendation of a help request between a web request and the KmsAskIntroduce model:
 * the time, the reason, the recommender and the request. Every value stays a plain string. reset
 * empties the form before each fill, and the cached converter map lets the base form turn the
 * poster and topic IDs into linked model objects.
 */
package com.selnotix.kmss.kms.ask.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.ask.model.KmsAskIntroduce;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsAskIntroduceForm extends ExtendForm {

	/**
	 * Kept as the raw request text; this form does no date parsing.
	 */
	protected String fdIntroduceTime = null;

	public String getFdIntroduceTime() {
		return fdIntroduceTime;
	}

	public void setFdIntroduceTime(String fdIntroduceTime) {
		this.fdIntroduceTime = fdIntroduceTime;
	}

	// 推荐理由
	protected String fdReason = null;

	public String getFdReason() {
		return fdReason;
	}

	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	// 推荐人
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

	// 求助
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

	/**
	 * Sets all six fields to null before the parent reset runs, so that data from a previous
	 * request never carries over.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
			fdIntroduceTime = null;
			fdReason = null;
			fdPosterId = null;
			fdPosterName = null;
			fdKmsAskTopicId = null;
			fdKmsAskTopicName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsAskIntroduce.class;
	}

	/**
	 * Static, so one map is built once and shared by all instances of this form class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Built on the first call from the parent's entries plus two ID converters. fdPosterId
	 * resolves to the fdPoster organization element, and fdKmsAskTopicId resolves to the
	 * fdKmsAskTopic help request. Each later call returns that same cached map.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdPosterId",
					new FormConvertor_IDToModel("fdPoster", SysOrgElement.class));
			toModelPropertyMap
					.put("fdKmsAskTopicId", new FormConvertor_IDToModel("fdKmsAskTopic",KmsAskTopic.class));
		}
		return toModelPropertyMap;
	}
}

/*
 * Carries the fields of an agree record between a web request and the KmsAskAgree model. All
 * values are held as plain strings. reset clears them before each fill, and the property map tells
 * the base form how the poster and answer IDs become linked model objects.
 */
package com.selnotix.kmss.kms.ask.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.ask.model.KmsAskAgree;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsAskAgreeForm extends ExtendForm {

	/**
	 * Kept as the raw request text; this form does no date parsing.
	 */
	protected String fdAgreeTime = null;

	public String getFdAgreeTime() {
		return fdAgreeTime;
	}

	public void setFdAgreeTime(String fdAgreeTime) {
		this.fdAgreeTime = fdAgreeTime;
	}

	// 点赞人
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

	// 回答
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
	 * Clears every field of this form before the parent reset, so that values from an earlier
	 * request cannot leak into this one.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
			fdAgreeTime = null;
			fdPosterId = null;
			fdPosterName = null;
			fdKmsAskPostId = null;
			fdKmsAskPostName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsAskAgree.class;
	}

	/**
	 * Static, so one map is built once and shared by every instance of this form class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Lazily builds the map from the parent's entries plus two ID converters. fdPosterId resolves
	 * to the fdPoster organization element, and fdKmsAskPostId resolves to the fdKmsAskPost
	 * answer. The name fields get no entry here.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdPosterId",
					new FormConvertor_IDToModel("fdPoster", SysOrgElement.class));
			toModelPropertyMap
					.put("fdKmsAskPostId", new FormConvertor_IDToModel("fdKmsAskPost",KmsAskPost.class));
		}
		return toModelPropertyMap;
	}
}

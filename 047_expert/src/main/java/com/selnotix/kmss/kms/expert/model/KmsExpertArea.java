/*
 * Holds one area of expertise: a category id and name, a model name, an expert id, a key and a
 * creation time, together with a link to a KmsExpertInfo. The expert is reachable both through the
 * fdExpertId string and through the fdKmsExpertInfo object. No setter here updates the other, so
 * code that changes one of them must keep both in step itself. getFormClass names
 * KmsExpertAreaForm as the form that goes with this model.
 */
package com.selnotix.kmss.kms.expert.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.expert.forms.KmsExpertAreaForm;

import java.util.Date;

/**
 * 专家领域：专家熟悉的一个模块分类
 */
@SuppressWarnings("serial")
public class KmsExpertArea extends BaseModel {

	protected String fdCategoryId;

	protected String fdCategoryName;

	protected String fdModelName;

	/**
	 * Plain id string, kept apart from fdKmsExpertInfo; setting either one leaves the other
	 * unchanged.
	 */
	protected String fdExpertId;

	protected String fdKey;

	protected Date docCreateTime;

	/**
	 * Linked expert object; its id is not copied into fdExpertId by this class.
	 */
	protected KmsExpertInfo fdKmsExpertInfo;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdExpertId() {
		return fdExpertId;
	}

	public void setFdExpertId(String fdExpertId) {
		this.fdExpertId = fdExpertId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public KmsExpertInfo getFdKmsExpertInfo() {
		return fdKmsExpertInfo;
	}

	public void setFdKmsExpertInfo(KmsExpertInfo fdKmsExpertInfo) {
		this.fdKmsExpertInfo = fdKmsExpertInfo;
	}

	@Override
	public Class getFormClass() {
		return KmsExpertAreaForm.class;
	}
}

/*
 * Carries one recommendation of experts from the page as plain strings and maps it onto a
 * KmsIntroExpert model. reset clears every field of this form before the superclass reset runs, so
 * a reused form instance keeps no value from an earlier request. getToModelPropertyMap builds a
 * single map, shared by every instance, the first time it is called. That map starts from the
 * inherited entries and adds a convertor that turns the fdExpertListIds string into the model's
 * fdExpertList of KmsExpertInfo objects.
 */
package com.selnotix.kmss.kms.expert.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.model.KmsIntroExpert;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 推荐专家表单
 */
@SuppressWarnings("serial")
public class KmsIntroExpertForm extends ExtendForm {

	protected String fdName;

	protected String fdRecommend;

	protected String fdPhase;

	protected String fdModelId;

	protected String fdModelName;

	protected String docCreateTime;

	/**
	 * Ids of the recommended experts as one string; only this field, through the convertor added
	 * in getToModelPropertyMap, reaches the model's fdExpertList.
	 */
	protected String fdExpertListIds;

	/**
	 * Display names that go with fdExpertListIds; no convertor entry is added for it, so it is not
	 * turned into models here.
	 */
	protected String fdExpertListNames;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdRecommend() {
		return fdRecommend;
	}

	public void setFdRecommend(String fdRecommend) {
		this.fdRecommend = fdRecommend;
	}

	public String getFdPhase() {
		return fdPhase;
	}

	public void setFdPhase(String fdPhase) {
		this.fdPhase = fdPhase;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdExpertListIds() {
		return fdExpertListIds;
	}

	public void setFdExpertListIds(String fdExpertListIds) {
		this.fdExpertListIds = fdExpertListIds;
	}

	public String getFdExpertListNames() {
		return fdExpertListNames;
	}

	public void setFdExpertListNames(String fdExpertListNames) {
		this.fdExpertListNames = fdExpertListNames;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each field declared here is nulled before super.reset, so a field the next request omits
		// reads as null rather than an old value.
		fdName = null;
		fdRecommend = null;
		fdPhase = null;
		fdModelId = null;
		fdModelName = null;
		docCreateTime = null;
		fdExpertListIds = null;
		fdExpertListNames = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<KmsIntroExpert> getModelClass() {
		return KmsIntroExpert.class;
	}

	/**
	 * Static and built lazily, so every instance of this form returns the same map object.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Only the first call builds the map; later calls skip this block and return the map
		// already stored.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries are copied first and the fdExpertListIds entry is put after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdExpertListIds", new FormConvertor_IDsToModelList(
					"fdExpertList", KmsExpertInfo.class));
		}
		return toModelPropertyMap;
	}
}

/*
 * Holds one scope in which a vote weight applies: category id, name and display text, model and
 * module name, and template id and name, all plain strings. It links back to its owning
 * LbpmVoteWeight. The static form map adds that owner's id as fdVoteWeightId for
 * LbpmVoteWeightScopeForm, whose convertor turns it back into the owner.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.voteweight.forms.LbpmVoteWeightScopeForm;

/**
 * One scope of a vote weight: a category, module (model name) or template in which the weight
 * applies.
 */
public class LbpmVoteWeightScope extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 分类ID */
	private String fdVoteWeightCateId;

	private String fdVoteWeightCateName;

	private String fdVoteWeightCateShowtext;

	/** 模块 */
	private String fdModelName;

	private String fdModuleName;

	/** 模板ID */
	private String fdTemplateId;

	private String fdTemplateName;

	/**
	 * The owning vote weight. It is the only reference to another model here, and the only field
	 * that gets a form mapping beyond the inherited ones.
	 */
	private LbpmVoteWeight lbpmVoteWeight;

	public String getFdVoteWeightCateId() {
		return fdVoteWeightCateId;
	}

	public void setFdVoteWeightCateId(String fdVoteWeightCateId) {
		this.fdVoteWeightCateId = fdVoteWeightCateId;
	}

	public String getFdVoteWeightCateName() {
		return fdVoteWeightCateName;
	}

	public void setFdVoteWeightCateName(String fdVoteWeightCateName) {
		this.fdVoteWeightCateName = fdVoteWeightCateName;
	}

	public String getFdVoteWeightCateShowtext() {
		return fdVoteWeightCateShowtext;
	}

	public void setFdVoteWeightCateShowtext(String fdVoteWeightCateShowtext) {
		this.fdVoteWeightCateShowtext = fdVoteWeightCateShowtext;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	public LbpmVoteWeight getLbpmVoteWeight() {
		return lbpmVoteWeight;
	}

	public void setLbpmVoteWeight(LbpmVoteWeight lbpmVoteWeight) {
		this.lbpmVoteWeight = lbpmVoteWeight;
	}

	/**
	 * Shared by every scope instance and filled on the first getToFormPropertyMap call.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// The map is filled in a local that shadows the static field, and is stored only when
			// complete, so readers of the volatile field never see it half built.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The owner's id reaches the form as fdVoteWeightId; LbpmVoteWeightScopeForm maps that
			// key back to lbpmVoteWeight.
			toFormPropertyMap.put("lbpmVoteWeight.fdId", "fdVoteWeightId");
			LbpmVoteWeightScope.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmVoteWeightScopeForm.class;
	}
}

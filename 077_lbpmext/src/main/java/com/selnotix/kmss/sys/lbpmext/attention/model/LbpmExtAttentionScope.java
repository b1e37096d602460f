/*
 * Model of one attention scope, holding a category's id, name and display text, a model and module
 * name, and a template id and name, plus a back reference to its attention. Its model-to-form map
 * is built on first use and cached in a static field. That map adds only the attention's id as
 * fdAttentionId; the scope form turns that id back into the attention.
 */
package com.selnotix.kmss.sys.lbpmext.attention.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.attention.forms.LbpmExtAttentionScopeForm;

/**
 * One scope of an attention: a category, module (model name) or template.
 */
public class LbpmExtAttentionScope extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 分类ID */
	private String fdAttentionCateId;

	private String fdAttentionCateName;

	private String fdAttentionCateShowtext;

	/** 模块 */
	private String fdModelName;

	private String fdModuleName;

	/** 模板ID */
	private String fdTemplateId;

	private String fdTemplateName;

	/**
	 * Owning attention; the form keeps only its id.
	 */
	private LbpmExtAttention lbpmExtAttention;

	public String getFdAttentionCateId() {
		return fdAttentionCateId;
	}

	public void setFdAttentionCateId(String fdAttentionCateId) {
		this.fdAttentionCateId = fdAttentionCateId;
	}

	public String getFdAttentionCateName() {
		return fdAttentionCateName;
	}

	public void setFdAttentionCateName(String fdAttentionCateName) {
		this.fdAttentionCateName = fdAttentionCateName;
	}

	public String getFdAttentionCateShowtext() {
		return fdAttentionCateShowtext;
	}

	public void setFdAttentionCateShowtext(String fdAttentionCateShowtext) {
		this.fdAttentionCateShowtext = fdAttentionCateShowtext;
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

	public LbpmExtAttention getLbpmExtAttention() {
		return lbpmExtAttention;
	}

	public void setLbpmExtAttention(LbpmExtAttention lbpmExtAttention) {
		this.lbpmExtAttention = lbpmExtAttention;
	}

	/**
	 * Shared cache of the map; volatile so the filled map is seen whole.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// A concurrent first call only builds an equal map that replaces the other.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Only the owner's id reaches the form, as fdAttentionId.
			toFormPropertyMap.put("lbpmExtAttention.fdId", "fdAttentionId");
			LbpmExtAttentionScope.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmExtAttentionScopeForm.class;
	}
}

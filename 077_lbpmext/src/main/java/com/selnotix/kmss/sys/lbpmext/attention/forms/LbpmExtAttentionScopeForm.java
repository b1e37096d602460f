/*
 * Form bean for one scope of an attention, holding the scope's category, module and template ids
 * and names as strings, plus the owning attention's id. reset nulls every field and then runs the
 * base reset. The form-to-model map is built on first use and cached in a static field shared by
 * all instances. It extends the base map with a converter that turns fdAttentionId into the owning
 * LbpmExtAttention, and getModelClass ties the form to LbpmExtAttentionScope.
 */
package com.selnotix.kmss.sys.lbpmext.attention.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.attention.model.LbpmExtAttention;
import com.selnotix.kmss.sys.lbpmext.attention.model.LbpmExtAttentionScope;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of one scope of an attention (LbpmExtAttentionForm.lbpmExtAttentionScopeFormList).
 */
public class LbpmExtAttentionScopeForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of the owning attention; on conversion to the model it becomes the lbpmExtAttention
	 * reference.
	 */
	private String fdAttentionId;

	private String fdAttentionCateId;

	private String fdAttentionCateName;

	private String fdAttentionCateShowtext;

	private String fdModelName;

	private String fdModuleName;

	private String fdTemplateId;

	private String fdTemplateName;

	public String getFdAttentionId() {
		return fdAttentionId;
	}

	public void setFdAttentionId(String fdAttentionId) {
		this.fdAttentionId = fdAttentionId;
	}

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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field goes back to null before the base reset.
		fdAttentionId = null;
		fdAttentionCateId = null;
		fdAttentionCateName = null;
		fdAttentionCateShowtext = null;
		fdModelName = null;
		fdModuleName = null;
		fdTemplateId = null;
		fdTemplateName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmExtAttentionScope.class;
	}

	/**
	 * Built once and shared by every instance; volatile so a thread that sees it non-null also
	 * sees the filled map.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Two threads may both build the map; each builds an equal one and the last write wins.
		// The local is filled before it is published, so readers never get a half-filled map.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Loads the attention with this id and sets it on the model's lbpmExtAttention
			// property.
			toModelPropertyMap.put("fdAttentionId", new FormConvertor_IDToModel("lbpmExtAttention", LbpmExtAttention.class));
			LbpmExtAttentionScopeForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}
}

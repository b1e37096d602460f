/*
 * Carries one scope of a vote weight as posted text: the category id, name and display text, the
 * model and module name, the template id and name, and the id of the vote weight that owns the
 * scope. getModelClass names LbpmVoteWeightScope as the model. getToModelPropertyMap adds a
 * convertor that turns fdVoteWeightId into the model's lbpmVoteWeight reference, matching the
 * model's mapping of lbpmVoteWeight.fdId back to this field. reset blanks all eight fields before
 * the parent's reset.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.voteweight.model.LbpmVoteWeight;
import com.selnotix.kmss.sys.lbpmext.voteweight.model.LbpmVoteWeightScope;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of one scope of a vote weight (LbpmVoteWeightForm.lbpmVoteWeightScopeFormList).
 */
public class LbpmVoteWeightScopeForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the owner's id is held here. The model has no such string and holds the LbpmVoteWeight
	 * itself, which the convertor below resolves from this id.
	 */
	private String fdVoteWeightId;

	private String fdVoteWeightCateId;

	private String fdVoteWeightCateName;

	private String fdVoteWeightCateShowtext;

	private String fdModelName;

	private String fdModuleName;

	private String fdTemplateId;

	private String fdTemplateName;

	public String getFdVoteWeightId() {
		return fdVoteWeightId;
	}

	public void setFdVoteWeightId(String fdVoteWeightId) {
		this.fdVoteWeightId = fdVoteWeightId;
	}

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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field the form declares is cleared, so a reused form keeps no scope from an
		// earlier request; the parent's reset follows.
		fdVoteWeightId = null;
		fdVoteWeightCateId = null;
		fdVoteWeightCateName = null;
		fdVoteWeightCateShowtext = null;
		fdModelName = null;
		fdModuleName = null;
		fdTemplateId = null;
		fdTemplateName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmVoteWeightScope.class;
	}

	/**
	 * One map for all instances, built lazily by getToModelPropertyMap.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// This local name hides the static field. The whole map is filled first and then
			// published through the class-qualified name, so no caller sees a partial map.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The property name lbpmVoteWeight matches the model's field, so the posted id is
			// turned into the LbpmVoteWeight that has that id.
			toModelPropertyMap.put("fdVoteWeightId", new FormConvertor_IDToModel("lbpmVoteWeight", LbpmVoteWeight.class));
			LbpmVoteWeightScopeForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}
}

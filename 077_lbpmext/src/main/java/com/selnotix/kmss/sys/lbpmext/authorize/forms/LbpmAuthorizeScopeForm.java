/*
 * Form bean for one authorization scope, holding category id, name and display text, model and
 * module name, and template id and name as strings. reset nulls them all before the base reset.
 * getModelClass ties the form to LbpmAuthorizeScope. The form adds no form-to-model map of its
 * own, so the base class's map is used.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeScope;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of one scope of an authorization (LbpmAuthorizeForm.lbpmAuthorizeScopeFormList).
 */
public class LbpmAuthorizeScopeForm extends ExtendForm {

	/**
	 * Category the scope covers, kept with its name and display text.
	 */
	private String fdAuthorizeCateId;

	private String fdAuthorizeCateName;

	private String fdAuthorizeCateShowtext;

	/**
	 * Model name of the module the scope covers, with the module's display name.
	 */
	private String fdModelName;

	private String fdModuleName;

	private String fdTemplateId;

	private String fdTemplateName;

	public String getFdAuthorizeCateId() {
		return fdAuthorizeCateId;
	}

	public void setFdAuthorizeCateId(String fdAuthorizeCateId) {
		this.fdAuthorizeCateId = fdAuthorizeCateId;
	}

	public String getFdAuthorizeCateName() {
		return fdAuthorizeCateName;
	}

	public void setFdAuthorizeCateName(String fdAuthorizeCateName) {
		this.fdAuthorizeCateName = fdAuthorizeCateName;
	}

	public String getFdAuthorizeCateShowtext() {
		return fdAuthorizeCateShowtext;
	}

	public void setFdAuthorizeCateShowtext(String fdAuthorizeCateShowtext) {
		this.fdAuthorizeCateShowtext = fdAuthorizeCateShowtext;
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
		// All seven fields go back to null, then the base reset runs.
		fdAuthorizeCateId = null;
		fdAuthorizeCateName = null;
		fdAuthorizeCateShowtext = null;
		fdModelName = null;
		fdModuleName = null;
		fdTemplateId = null;
		fdTemplateName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmAuthorizeScope.class;
	}
}

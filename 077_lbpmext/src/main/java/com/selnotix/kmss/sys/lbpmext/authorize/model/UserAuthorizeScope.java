/*
 * Model of a scope in which users may set up authorizations, holding a category's id, name and
 * display text, a model and module name, and a template id and name. Unlike LbpmAuthorizeScope it
 * holds no link to an authorization. It uses UserAuthorizeScopeForm as its form.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.authorize.forms.UserAuthorizeScopeForm;

/**
 * A scope (category, module or template) in which users may set up authorizations.
 */
public class UserAuthorizeScope extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 分类ID */
	private String fdAuthorizeCateId;

	/** 分类名称 */
	private String fdAuthorizeCateName;

	/** 分类展示名称 */
	private String fdAuthorizeCateShowtext;

	/** 模块名称 */
	private String fdModelName;

	/** 模块展示名称 */
	private String fdModuleName;

	/** 模板ID */
	private String fdTemplateId;

	/** 模板名称 */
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
	public Class<?> getFormClass() {
		// The form named here converts this scope's fields.
		return UserAuthorizeScopeForm.class;
	}
}

/*
 * Binds request parameters for a user authorization scope to the UserAuthorizeScope model,
 * carrying both one scope (category, model, module and template fields) and several scopes packed
 * as parallel ';'-separated strings. getScopeTempValues zips those parallel strings, position by
 * position, into one query-string fragment per scope and joins the fragments with ';'. reset
 * clears the single-scope fields before the base reset runs.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.authorize.model.UserAuthorizeScope;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class UserAuthorizeScopeForm extends ExtendForm {

	/**
	 * Single-scope values, left null by reset until the next bind fills them.
	 */
	private String fdAuthorizeCateId;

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

	protected String fdAuthorizeCateName;

	protected String fdAuthorizeCateShowtext;

	protected String fdModelName;

	protected String fdModuleName;

	protected String fdTemplateId;

	protected String fdTemplateName;

	/**
	 * Tells the base form which model class this form maps to and from.
	 */
	@Override
	public Class getModelClass() {
		return UserAuthorizeScope.class;
	}

	public String getFdAuthorizeCateId() {
		return fdAuthorizeCateId;
	}

	public void setFdAuthorizeCateId(String fdAuthorizeCateId) {
		this.fdAuthorizeCateId = fdAuthorizeCateId;
	}

	/**
	 * Builds the packed scope text, for example showtexts "A;B" and category ids "c1;c2" with the
	 * other lists empty give "&categoryId=c1&showText=A;&categoryId=c2&showText=B", where "A" and
	 * "B" pass through StringUtil.escape.
	 */
	public String getScopeTempValues(){
		String scopeTempValues = "";
		// Every list is indexed by the position of a show text, so each of these strings must hold
		// at least as many ';' entries as fdScopeFormAuthorizeCateShowtexts. String.split drops
		// trailing empty entries, so "a;;" yields only one entry.
		String[] cateIdsList = this.fdScopeFormAuthorizeCateIds.split(";");
		String[] cateNamesList = this.fdScopeFormAuthorizeCateNames.split(";");
		String[] modelNamesList =  this.fdScopeFormModelNames.split(";");
		String[] moduleNamesList = this.fdScopeFormModuleNames.split(";");
		String[] templateIdsList = this.fdScopeFormTemplateIds.split(";");
		String[] templateNamesList = this.fdScopeFormTemplateNames.split(";");
		String[] showTextsList = this.fdScopeFormAuthorizeCateShowtexts.split(";");
		// With every field at its default "", split gives one empty show text, so the loop builds
		// one empty item and the method returns "".
		String[] scopeItems = new String[showTextsList.length];
		for (int i = 0; i < showTextsList.length; i++) {
			scopeItems[i] = "";
			// Each parameter is added only when its entry is not null or empty, so an empty slot
			// between two ';' leaves that key out of that scope.
			if (StringUtil.isNotNull(cateIdsList[i])) {
				scopeItems[i] += "&categoryId=" + cateIdsList[i];
			}
			if (StringUtil.isNotNull(cateNamesList[i])) {
				// Category names, template names and show texts go through StringUtil.escape; ids,
				// model names and module names are appended as they are.
				scopeItems[i] += "&categoryName=" +StringUtil.escape(cateNamesList[i]);
			}
			if (StringUtil.isNotNull(modelNamesList[i])) {
				scopeItems[i] += "&modelName=" + modelNamesList[i];
			}
			if (StringUtil.isNotNull(moduleNamesList[i])) {
				scopeItems[i] += "&moduleName=" + moduleNamesList[i];
			}
			if (StringUtil.isNotNull(templateIdsList[i])) {
				scopeItems[i] += "&templateId=" + templateIdsList[i];
			}
			if (StringUtil.isNotNull(templateNamesList[i])) {
				scopeItems[i] += "&templateName=" + StringUtil.escape(templateNamesList[i]);
			}
			if (StringUtil.isNotNull(showTextsList[i])) {
				scopeItems[i] += "&showText=" + StringUtil.escape(showTextsList[i]);
			}
		}
		// Puts ';' between items but not after the last one, so n scopes give n-1 separators.
		for (int i = 0; i < scopeItems.length; i++) {
			scopeTempValues += scopeItems[i];
			if(i != scopeItems.length-1)
				scopeTempValues += ";";
		}
		return scopeTempValues;
	}

	/**
	 * 范围：分类ID
	 */
	private String fdScopeFormAuthorizeCateIds = "";

	public String getFdScopeFormAuthorizeCateIds() {
		return this.fdScopeFormAuthorizeCateIds;
	}

	public void setFdScopeFormAuthorizeCateIds(String fdScopeFormAuthorizeCateIds) {
		this.fdScopeFormAuthorizeCateIds = fdScopeFormAuthorizeCateIds;
	}

	/**
	 * 范围：分类名称
	 */
	private String fdScopeFormAuthorizeCateNames = "";

	public String getFdScopeFormAuthorizeCateNames() {
		return this.fdScopeFormAuthorizeCateNames;
	}

	public void setFdScopeFormAuthorizeCateNames(String fdScopeFormAuthorizeCateNames) {
		this.fdScopeFormAuthorizeCateNames = fdScopeFormAuthorizeCateNames;
	}

	/**
	 * 范围：分类展示名称
	 */
	private String fdScopeFormAuthorizeCateShowtexts = "";

	public String getFdScopeFormAuthorizeCateShowtexts() {
		return this.fdScopeFormAuthorizeCateShowtexts;
	}

	public void setFdScopeFormAuthorizeCateShowtexts(String fdScopeFormAuthorizeCateShowtexts) {
		this.fdScopeFormAuthorizeCateShowtexts = fdScopeFormAuthorizeCateShowtexts;
	}

	/**
	 * 范围：模块名称
	 */
	private String fdScopeFormModelNames = "";

	public String getFdScopeFormModelNames() {
		return this.fdScopeFormModelNames;
	}

	public void setFdScopeFormModelNames(String fdScopeFormModelNames) {
		this.fdScopeFormModelNames = fdScopeFormModelNames;
	}

	/**
	 * 范围：模块展示名称
	 */
	private String fdScopeFormModuleNames = "";

	public String getFdScopeFormModuleNames() {
		return this.fdScopeFormModuleNames;
	}

	public void setFdScopeFormModuleNames(String fdScopeFormModuleNames) {
		this.fdScopeFormModuleNames = fdScopeFormModuleNames;
	}

	/**
	 * 范围：模板id
	 */
	private String fdScopeFormTemplateIds = "";

	public String getFdScopeFormTemplateIds() {
		return this.fdScopeFormTemplateIds;
	}

	public void setFdScopeFormTemplateIds(String fdScopeFormTemplateIds) {
		this.fdScopeFormTemplateIds = fdScopeFormTemplateIds;
	}

	/**
	 * 范围：模板名称
	 */
	private String fdScopeFormTemplateNames = "";

	public String getFdScopeFormTemplateNames() {
		return this.fdScopeFormTemplateNames;
	}

	public void setFdScopeFormTemplateNames(String fdScopeFormTemplateNames) {
		this.fdScopeFormTemplateNames = fdScopeFormTemplateNames;
	}

	/**
	 * Sets five single-scope fields to null before delegating. fdTemplateId, fdTemplateName and
	 * the packed fdScopeForm strings are not changed here.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		/**
		 * 范围：分类ID
		 */
		fdAuthorizeCateId = null;
		/**
		 * 范围：分类名称
		 */
		fdAuthorizeCateName = null;
		/**
		 * 范围：分类展示名称
		 */
		fdAuthorizeCateShowtext = null;
		/**
		 * 范围：模块名称
		 */
		fdModelName = null;
		/**
		 * 范围：模块展示名称
		 */
		fdModuleName = null;

		super.reset(mapping, request);
	}
}

/*
 * Request holder for moving categories into another area. It carries the category model, category,
 * template and main document model names, docFkName, the selected ids in fdIds, the target area id
 * and four scope checkbox values. All eleven fields are plain strings. Unlike the ExtendForm
 * subclasses nearby, it extends ActionForm directly and names no model class, so nothing here
 * converts it to a stored record. reset nulls every field before the base reset.
 */
package com.selnotix.kmss.sys.authorization.forms;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 分类转移场所的表单：分类及其模型、模板、文档的模型与外键、选中的分类ID、目标场所，以及转移范围的勾选项（"true"）。
 */
public class AreaChgForm extends ActionForm {

	private String modelName;

	private String categoryName;

	private String templateName;

	private String mainModelName;

	private String docFkName;

	/**
	 * All selected ids in one String. How they are separated is up to the code that reads it.
	 */
	private String fdIds;

	private String authAreaId;

	/**
	 * The four check fields are text, not booleans. A browser sends nothing for an unticked
	 * checkbox, so after reset such a field stays null.
	 */
	private String thisCateCheck;

	private String thisCateChildCheck;

	private String thisCateDocCheck;

	private String thisCateChildDocCheck;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getMainModelName() {
		return mainModelName;
	}

	public void setMainModelName(String mainModelName) {
		this.mainModelName = mainModelName;
	}

	public String getDocFkName() {
		return docFkName;
	}

	public void setDocFkName(String docFkName) {
		this.docFkName = docFkName;
	}

	public String getFdIds() {
		return fdIds;
	}

	public void setFdIds(String fdIds) {
		this.fdIds = fdIds;
	}

	public String getAuthAreaId() {
		return authAreaId;
	}

	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}

	public String getThisCateCheck() {
		return thisCateCheck;
	}

	public void setThisCateCheck(String thisCateCheck) {
		this.thisCateCheck = thisCateCheck;
	}

	public String getThisCateChildCheck() {
		return thisCateChildCheck;
	}

	public void setThisCateChildCheck(String thisCateChildCheck) {
		this.thisCateChildCheck = thisCateChildCheck;
	}

	public String getThisCateDocCheck() {
		return thisCateDocCheck;
	}

	public void setThisCateDocCheck(String thisCateDocCheck) {
		this.thisCateDocCheck = thisCateDocCheck;
	}

	public String getThisCateChildDocCheck() {
		return thisCateChildDocCheck;
	}

	public void setThisCateChildDocCheck(String thisCateChildDocCheck) {
		this.thisCateChildDocCheck = thisCateChildDocCheck;
	}

	/**
	 * Each of the eleven fields is cleared here, so a field added to the form must be added to
	 * this list too.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		modelName = null;
		categoryName = null;
		templateName = null;
		mainModelName = null;
		docFkName = null;
		fdIds = null;
		authAreaId = null;
		thisCateCheck = null;
		thisCateChildCheck = null;
		thisCateDocCheck = null;
		thisCateChildDocCheck = null;
		super.reset(mapping, request);
	}
}

/*
 * Form for a search configuration: a subject, creation and change times held as text, three
 * content fields for modules, properties and categories, and a default flag as text. reset clears
 * each field before the parent form's reset, and getModelClass binds the form to
 * KmsFtsearchConfig.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsFtsearchConfig;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 搜索配置 表单
 */
public class KmsFtsearchConfigForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	protected String docSubject = null;

	/**
	 * Times stay strings in the form; turning them into dates is left to the inherited
	 * form-to-model mapping.
	 */
	protected String docCreateTime = null;

	protected String docAlterTime = null;

	/**
	 * Module, property and category settings each kept as a single string.
	 */
	protected String moduleContent = null;

	protected String propertyContent = null;

	protected String categoryContent = null;

	/**
	 * A string, not a Boolean, so an unset flag stays null.
	 */
	protected String fdIsDefault = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getModuleContent() {
		return moduleContent;
	}

	public void setModuleContent(String moduleContent) {
		this.moduleContent = moduleContent;
	}

	public String getPropertyContent() {
		return propertyContent;
	}

	public void setPropertyContent(String propertyContent) {
		this.propertyContent = propertyContent;
	}

	public String getCategoryContent() {
		return categoryContent;
	}

	public void setCategoryContent(String categoryContent) {
		this.categoryContent = categoryContent;
	}

	public String getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(String fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field is cleared so a reused form starts empty for each request.
		docSubject = null;
		docCreateTime = null;
		docAlterTime = null;
		moduleContent = null;
		propertyContent = null;
		categoryContent = null;
		fdIsDefault = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsFtsearchConfig.class;
	}
}

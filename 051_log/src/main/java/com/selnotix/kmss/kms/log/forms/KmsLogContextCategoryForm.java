/*
 * Carries the fields of a scene catalogue between the web pages and KmsLogContextCategory, holding
 * the dates and the status as strings for binding. reset clears each field before the base form's
 * own reset runs, and getModelClass names the model the form converts to.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 场景目录 Form
 */
public class KmsLogContextCategoryForm extends ExtendForm {

	/**
	 * 场景名称
	 */
	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 父场景
	 */
	private String fdParent;

	/**
	 * Held as a plain string; the form has no separate field for the parent's name.
	 */
	public String getFdParent() {
		return fdParent;
	}

	public void setFdParent(String fdParent) {
		this.fdParent = fdParent;
	}

	/**
	 * 层级ID
	 */
	private String fdHierarchyId;

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	/**
	 * 状态
	 */
	private String docStatus;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	/**
	 * 创建时间
	 */
	private String docCreateTime;

	/**
	 * Held as text as the page posts it, not as a Date.
	 */
	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 最后修改时间
	 */
	private String fdLastModifiedTime;

	public String getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(String fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	/**
	 * 模块标识
	 */
	private String moduleKey;

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	/**
	 * Each field declared here is set back to null before the parent's reset, so a value from an
	 * earlier binding cannot carry into the next one; a new field must be added to this list too.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdParent = null;
		fdHierarchyId = null;
		docStatus = null;
		docCreateTime = null;
		fdLastModifiedTime = null;
		moduleKey = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsLogContextCategory.class;
	}
}

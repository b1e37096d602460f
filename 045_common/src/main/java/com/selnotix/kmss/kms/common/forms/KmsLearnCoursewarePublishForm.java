/*
 * Form bean for courseware publishing approval settings: flow and auto-publish flags, a
 * new-version flag, and a category ID and name, all as strings. getModelClass binds it to
 * KmsLearnCoursewarePublishMain, and reset clears only some fields before the parent reset.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.kms.common.model.KmsLearnCoursewarePublishMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 分类维护的内训审批配置
 * 
 */
public class KmsLearnCoursewarePublishForm extends BaseCoreInnerForm {

	private static final long serialVersionUID = 1L;

	// 是否有审批流程
	protected String fdIsFlow = "false";

	/**
	 * Category ID and name as strings; no converter is registered for them in this form.
	 */
	protected String fdCoursewareCategoryId = null;

	protected String fdCoursewareCategoryName = null;

	// 是否自动审核
	protected String fdIsAutoPublish = "false";

	public String getFdIsAutoPublish() {
		return fdIsAutoPublish;
	}

	public void setFdIsAutoPublish(String fdIsAutoPublish) {
		this.fdIsAutoPublish = fdIsAutoPublish;
	}

	public String getFdIsFlow() {
		return fdIsFlow;
	}

	public void setFdIsFlow(String fdIsFlow) {
		this.fdIsFlow = fdIsFlow;
	}

	public String getFdCoursewareCategoryId() {
		return fdCoursewareCategoryId;
	}

	public void setFdCoursewareCategoryId(String fdCoursewareCategoryId) {
		this.fdCoursewareCategoryId = fdCoursewareCategoryId;
	}

	public String getFdCoursewareCategoryName() {
		return fdCoursewareCategoryName;
	}

	public void setFdCoursewareCategoryName(String fdCoursewareCategoryName) {
		this.fdCoursewareCategoryName = fdCoursewareCategoryName;
	}

	@Override
	public Class<KmsLearnCoursewarePublishMain> getModelClass() {
		return KmsLearnCoursewarePublishMain.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Here fdIsFlow becomes null, not its initial "false", while fdIsAutoPublish and
		// fdIsAddNewVersion keep whatever they held; code reading these after reset must allow for
		// that.
		this.fdIsFlow = null;
		this.fdCoursewareCategoryId = null;
		this.fdCoursewareCategoryName = null;
		super.reset(mapping, request);
	}

	/**
	 * Starts as "true" and reset does not change it.
	 */
	protected String fdIsAddNewVersion = "true";

	public String getFdIsAddNewVersion() {
		return this.fdIsAddNewVersion;
	}

	public void setFdIsAddNewVersion(String fdIsAddNewVersion) {
		this.fdIsAddNewVersion = fdIsAddNewVersion;
	}

}

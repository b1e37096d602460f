/*
 * Form bean for a courseware category's publishing settings: two flags held as strings that start
 * as "false", plus the category's ID and name. reset restores the same values the field
 * initializers set, then runs the parent reset. getModelClass binds the form to
 * KmsLearnCoursewarePublishCategory.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.kms.common.model.KmsLearnCoursewarePublishCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 分类维护的内训审批
 * 
 */
public class KmsLearnCoursewarePublishCategoryForm extends BaseCoreInnerForm {

	private static final long serialVersionUID = 1L;

	// 是否自动发布
	protected String fdIsAutoPublish = "false";

	// 是否有审批流程
	protected String fdIsFlow = "false";

	/**
	 * Category reference as an ID plus its display name, both plain strings; this form registers
	 * no converter of its own for them.
	 */
	protected String fdCoursewareCategoryId = null;

	protected String fdCoursewareCategoryName = null;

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
	public Class<KmsLearnCoursewarePublishCategory> getModelClass() {
		return KmsLearnCoursewarePublishCategory.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// 恢复默认值
		this.fdIsAutoPublish = "false";
		// Both flags read "false" again rather than null, so a flag missing from the next request
		// keeps the default.
		this.fdIsFlow = "false";
		this.fdCoursewareCategoryId = null;
		this.fdCoursewareCategoryName = null;
		super.reset(mapping, request);
	}

}

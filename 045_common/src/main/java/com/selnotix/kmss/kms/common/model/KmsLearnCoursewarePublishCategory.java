/*
 * Holds the publish settings for one courseware category as an inner model under a core record. It
 * stores the category id and name, whether publishing is automatic, and whether it goes through a
 * flow. No field has a default here, so both Boolean flags stay null until they are set.
 * getFormClass ties the model to its form class.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.kms.common.forms.KmsLearnCoursewarePublishCategoryForm;

public class KmsLearnCoursewarePublishCategory extends BaseCoreInnerModel {

	private static final long serialVersionUID = 1L;

	protected String fdCoursewareCategoryId;

	public String getFdCoursewareCategoryId() {
		return fdCoursewareCategoryId;
	}

	public void setFdCoursewareCategoryId(String fdCoursewareCategoryId) {
		this.fdCoursewareCategoryId = fdCoursewareCategoryId;
	}

	protected String fdCoursewareCategoryName;

	public String getFdCoursewareCategoryName() {
		return fdCoursewareCategoryName;
	}

	public void setFdCoursewareCategoryName(String fdCoursewareCategoryName) {
		this.fdCoursewareCategoryName = fdCoursewareCategoryName;
	}

	/**
	 * Boxed Boolean with no default. Readers must handle null as well as true and false.
	 */
	protected Boolean fdIsAutoPublish;

	public Boolean getFdIsAutoPublish() {
		return fdIsAutoPublish;
	}

	public void setFdIsAutoPublish(Boolean fdIsAutoPublish) {
		this.fdIsAutoPublish = fdIsAutoPublish;
	}

	protected Boolean fdIsFlow;

	public Boolean getFdIsFlow() {
		return fdIsFlow;
	}

	public void setFdIsFlow(Boolean fdIsFlow) {
		this.fdIsFlow = fdIsFlow;
	}

	@Override
	public Class<KmsLearnCoursewarePublishCategoryForm> getFormClass() {
		return KmsLearnCoursewarePublishCategoryForm.class;
	}
}

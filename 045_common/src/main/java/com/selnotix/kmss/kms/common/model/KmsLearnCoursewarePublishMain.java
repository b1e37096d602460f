/*
 * Holds the persisted settings for publishing courseware into the knowledge map. It stores the
 * target category id and name, an auto-publish flag and a flow flag, and whether redistribution
 * after an update is allowed. Unlike the per-category model, the two main flags start with fixed
 * defaults.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.kms.common.forms.KmsLearnCoursewarePublishForm;

/**
 * 课件知识地图配置
 * 
 */
public class KmsLearnCoursewarePublishMain extends BaseCoreInnerModel {

	private static final long serialVersionUID = 1L;

	protected String fdCoursewareCategoryId = null;

	public String getFdCoursewareCategoryId() {
		return fdCoursewareCategoryId;
	}

	public void setFdCoursewareCategoryId(String fdCoursewareCategoryId) {
		this.fdCoursewareCategoryId = fdCoursewareCategoryId;
	}

	protected String fdCoursewareCategoryName = null;

	public String getFdCoursewareCategoryName() {
		return fdCoursewareCategoryName;
	}

	public void setFdCoursewareCategoryName(String fdCoursewareCategoryName) {
		this.fdCoursewareCategoryName = fdCoursewareCategoryName;
	}

	/**
	 * Defaults to false, so a new record publishes automatically only when this is set explicitly.
	 */
	protected Boolean fdIsAutoPublish = Boolean.FALSE;

	public Boolean getFdIsAutoPublish() {
		return fdIsAutoPublish;
	}

	public void setFdIsAutoPublish(Boolean fdIsAutoPublish) {
		this.fdIsAutoPublish = fdIsAutoPublish;
	}

	/**
	 * Defaults to true, so a new record goes through a flow unless this is turned off.
	 */
	protected Boolean fdIsFlow = Boolean.TRUE;

	public Boolean getFdIsFlow() {
		return fdIsFlow;
	}

	public void setFdIsFlow(Boolean fdIsFlow) {
		this.fdIsFlow = fdIsFlow;
	}

	@Override
	public Class<KmsLearnCoursewarePublishForm> getFormClass() {
		return KmsLearnCoursewarePublishForm.class;
	}

	// 是否允许文档库更新后再次分发
	protected Boolean fdIsAddNewVersion;

	/**
	 * This flag has no default, so it is null until set, unlike the two flags above.
	 */
	public Boolean getFdIsAddNewVersion() {
		return fdIsAddNewVersion;
	}

	public void setFdIsAddNewVersion(Boolean fdIsAddNewVersion) {
		this.fdIsAddNewVersion = fdIsAddNewVersion;
	}
}

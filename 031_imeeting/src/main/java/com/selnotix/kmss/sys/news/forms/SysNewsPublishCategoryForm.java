package com.selnotix.kmss.sys.news.forms;

/**
 * One news category that a template's documents are published to, as a template form holds it
 * (values of its sysNewsPublishCategoryForms map).
 */
public class SysNewsPublishCategoryForm {

	private String fdCategoryId;

	private String fdCategoryName;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}
}

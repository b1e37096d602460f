/*
 * Abstract nav category form that also holds a second category form of a caller-chosen type, as a
 * plain property with no conversion logic.
 */
package com.selnotix.kmss.sys.person.forms;

public abstract class RefNavCategoryForm<Link extends BaseNavLinkForm, CategoryForm extends BaseNavCategoryForm<?>>
		extends BaseNavCategoryForm<Link> {

	private CategoryForm sysNavCategoryForm;

	public CategoryForm getSysNavCategoryForm() {
		return sysNavCategoryForm;
	}

	public void setSysNavCategoryForm(CategoryForm sysNavCategoryForm) {
		this.sysNavCategoryForm = sysNavCategoryForm;
	}
}

/*
 * Category model for property definitions and templates; all its state comes from the
 * simple-category auth template model, and it only names SysPropertyCategoryForm as its form.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.sys.property.forms.SysPropertyCategoryForm;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 自定义属性(属性定义、属性模板)的分类
 */
@SuppressWarnings("serial")
public class SysPropertyCategory extends SysSimpleCategoryAuthTmpModel {

	@Override
	public Class<SysPropertyCategoryForm> getFormClass() {
		return SysPropertyCategoryForm.class;
	}
}

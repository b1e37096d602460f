/*
 * Form for property categories that reuses the simple-category auth template form and binds it to
 * SysPropertyCategory, which names this class as its form in turn.
 */
package com.selnotix.kmss.sys.property.forms;

import com.selnotix.kmss.sys.property.model.SysPropertyCategory;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

/**
 * 自定义属性分类表单
 */
@SuppressWarnings("serial")
public class SysPropertyCategoryForm extends SysSimpleCategoryAuthTmpForm {

	@Override
	public Class<SysPropertyCategory> getModelClass() {
		return SysPropertyCategory.class;
	}
}

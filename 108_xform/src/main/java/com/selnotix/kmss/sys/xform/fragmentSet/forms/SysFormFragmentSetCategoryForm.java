/*
 * Web form for a fragment-set category, reusing the simple category-with-auth-template form and
 * bound to the SysFormFragmentSetCategory model.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.forms;

import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetCategory;

/**
 * 表单片段集分类表单
 */
@SuppressWarnings("serial")
public class SysFormFragmentSetCategoryForm extends SysSimpleCategoryAuthTmpForm {

	@Override
	public Class<SysFormFragmentSetCategory> getModelClass() {
		return SysFormFragmentSetCategory.class;
	}
}

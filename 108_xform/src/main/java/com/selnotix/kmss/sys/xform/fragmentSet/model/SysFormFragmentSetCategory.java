/*
 * Fragment-set category model built on the simple category with auth template; it pairs with
 * SysFormFragmentSetCategoryForm, which names this class back.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.xform.fragmentSet.forms.SysFormFragmentSetCategoryForm;

/**
 * 表单片段集分类
 */
@SuppressWarnings("serial")
public class SysFormFragmentSetCategory extends SysSimpleCategoryAuthTmpModel {

	@Override
	public Class<SysFormFragmentSetCategoryForm> getFormClass() {
		return SysFormFragmentSetCategoryForm.class;
	}
}

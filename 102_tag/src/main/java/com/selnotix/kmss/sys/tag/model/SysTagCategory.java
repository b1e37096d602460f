package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.tag.forms.SysTagCategoryForm;

public class SysTagCategory extends SysSimpleCategoryAuthTmpModel {
	@Override
	public Class getFormClass() {
		return SysTagCategoryForm.class;
	}
}

/*
 * Binds the maps category edit page to KmsKmapsCategory, taking all category fields, rights and
 * template handling from its parent form.
 */
package com.selnotix.kmss.kms.kmaps.forms;

import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

/**
 * 地图分类 表单
 */
public class KmsKmapsCategoryForm extends SysSimpleCategoryAuthTmpForm {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getModelClass() {
		return KmsKmapsCategory.class;
	}
}

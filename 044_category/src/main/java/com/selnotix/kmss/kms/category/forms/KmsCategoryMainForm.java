/*
 * Form for knowledge categories: it keeps every field of the simple-category form and only binds
 * it to KmsCategoryMain.
 */
package com.selnotix.kmss.kms.category.forms;

import com.selnotix.kmss.kms.category.model.KmsCategoryMain;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

/**
 * 知识分组表单
 */
@SuppressWarnings("serial")
public class KmsCategoryMainForm extends SysSimpleCategoryAuthTmpForm {

	@Override
	public Class<KmsCategoryMain> getModelClass() {
		return KmsCategoryMain.class;
	}
}

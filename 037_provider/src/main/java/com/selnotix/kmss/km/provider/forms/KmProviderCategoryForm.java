/*
 * Form for provider categories: it keeps every field of the inherited category form and only names
 * KmProviderCategory as its model.
 */
package com.selnotix.kmss.km.provider.forms;

import com.selnotix.kmss.km.provider.model.KmProviderCategory;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

/**
 * 供应商类别表单
 */
@SuppressWarnings("serial")
public class KmProviderCategoryForm extends SysSimpleCategoryAuthTmpForm {

	@Override
	public Class<KmProviderCategory> getModelClass() {
		return KmProviderCategory.class;
	}
}

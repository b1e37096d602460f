/*
 * Provider category model: it keeps all inherited category data and only names
 * KmProviderCategoryForm as its form, pairing with that form.
 */
package com.selnotix.kmss.km.provider.model;

import com.selnotix.kmss.km.provider.forms.KmProviderCategoryForm;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 供应商类别
 */
@SuppressWarnings("serial")
public class KmProviderCategory extends SysSimpleCategoryAuthTmpModel {

	@Override
	public Class<KmProviderCategoryForm> getFormClass() {
		return KmProviderCategoryForm.class;
	}
}

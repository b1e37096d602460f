/*
 * Form for an asset location category; it only binds the inherited category form to the
 * KmAssetAddressCate model.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.km.asset.model.KmAssetAddressCate;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

/**
 * 资产地点分类表单
 */
@SuppressWarnings("serial")
public class KmAssetAddressCateForm extends SysSimpleCategoryAuthTmpForm {

	@Override
	public Class<KmAssetAddressCate> getModelClass() {
		return KmAssetAddressCate.class;
	}
}

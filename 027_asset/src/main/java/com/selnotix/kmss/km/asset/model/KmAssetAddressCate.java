/*
 * Category model for asset locations; it inherits its data and rights and only names its form
 * class.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.km.asset.forms.KmAssetAddressCateForm;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 资产地点分类
 */
@SuppressWarnings("serial")
public class KmAssetAddressCate extends SysSimpleCategoryAuthTmpModel {

	@Override
	public Class<KmAssetAddressCateForm> getFormClass() {
		return KmAssetAddressCateForm.class;
	}
}

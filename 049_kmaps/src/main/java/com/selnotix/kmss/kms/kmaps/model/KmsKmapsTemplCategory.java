package com.selnotix.kmss.kms.kmaps.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 知识地图模板分类
 */
@SuppressWarnings("serial")
public class KmsKmapsTemplCategory extends SysSimpleCategoryAuthTmpModel {

	/** The category has no form of its own. */
	@Override
	public Class getFormClass() {
		return null;
	}
}

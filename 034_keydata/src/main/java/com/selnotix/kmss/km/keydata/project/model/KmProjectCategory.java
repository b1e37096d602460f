/*
 * Project category model with no form class: getFormClass returns null.
 */
package com.selnotix.kmss.km.keydata.project.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 项目类别
 */
public class KmProjectCategory extends SysSimpleCategoryAuthTmpModel {

	@Override
	public Class getFormClass() {
		return null;
	}
}

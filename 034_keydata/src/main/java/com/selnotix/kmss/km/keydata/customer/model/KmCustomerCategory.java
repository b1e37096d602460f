/*
 * Customer category model with no form class: getFormClass returns null.
 */
package com.selnotix.kmss.km.keydata.customer.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 客户类别
 */
public class KmCustomerCategory extends SysSimpleCategoryAuthTmpModel {

	@Override
	public Class getFormClass() {
		return null;
	}
}

/*
 * Supplier category model with no form class: getFormClass returns null.
 */
package com.selnotix.kmss.km.keydata.supplier.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 供应商类别
 */
public class KmSupplierCategory extends SysSimpleCategoryAuthTmpModel {

	@Override
	public Class getFormClass() {
		return null;
	}
}

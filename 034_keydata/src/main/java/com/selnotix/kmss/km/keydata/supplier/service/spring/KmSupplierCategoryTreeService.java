/*
 * Serves the supplier category tree by pointing the inherited template tree logic at the injected
 * category service.
 */
package com.selnotix.kmss.km.keydata.supplier.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.keydata.supplier.service.IKmSupplierCategoryService;

public class KmSupplierCategoryTreeService extends BaseTemplateTreeService 
{

	private IKmSupplierCategoryService kmSupplierCategoryService;

    public void setKmSupplierCategoryService(
			IKmSupplierCategoryService kmSupplierCategoryService) {
		this.kmSupplierCategoryService = kmSupplierCategoryService;
	}

	/**
	 * The service must be set through the setter first, or this hands null to the base class.
	 */
	@Override
	protected IBaseService getServiceImp() {
		return kmSupplierCategoryService;
	}
}

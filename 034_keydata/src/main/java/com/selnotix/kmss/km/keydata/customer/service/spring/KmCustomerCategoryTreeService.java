/*
 * Supplies the customer category tree by handing the shared template-tree base class the injected
 * customer category service through getServiceImp.
 */
package com.selnotix.kmss.km.keydata.customer.service.spring;

import com.selnotix.kmss.common.service.BaseTemplateTreeService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.keydata.customer.service.IKmCustomerCategoryService;

/**
 * 客户类别树形service
 */
public class KmCustomerCategoryTreeService extends BaseTemplateTreeService{
	private IKmCustomerCategoryService kmCustomerCategoryService;
	public void setKmCustomerCategoryService(
			IKmCustomerCategoryService kmCustomerCategoryService) {
		this.kmCustomerCategoryService = kmCustomerCategoryService;
	}
	/**
	 * Returns null until the setter has been called, so the service must be injected before the
	 * tree is built.
	 */
	protected IBaseService getServiceImp() {
		return kmCustomerCategoryService;
	}
}

/*
 * Action for customer categories that keeps the inherited simple-category behaviour and supplies
 * only the service it works on.
 */
package com.selnotix.kmss.km.keydata.customer.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.keydata.customer.service.IKmCustomerCategoryService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;

import javax.servlet.http.HttpServletRequest;

/**
 * 档案库配置信息Action
 */
public class KmCustomerCategoryAction extends SysSimpleCategoryAction {

	protected IKmCustomerCategoryService kmCustomerCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Fetches the kmCustomerCategoryService bean on the first call and caches it in the field;
		// the request is not used.
		if (kmCustomerCategoryService == null) {
			kmCustomerCategoryService = (IKmCustomerCategoryService) getBean(
					"kmCustomerCategoryService");
		}
		return kmCustomerCategoryService;
	}

}

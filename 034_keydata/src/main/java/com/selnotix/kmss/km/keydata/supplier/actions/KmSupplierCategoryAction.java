/*
 * Serves supplier categories through the shared simple-category action by handing it the supplier
 * category service to work on.
 */
package com.selnotix.kmss.km.keydata.supplier.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.keydata.supplier.service.IKmSupplierCategoryService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;

import javax.servlet.http.HttpServletRequest;

public class KmSupplierCategoryAction extends SysSimpleCategoryAction {
	
	protected IKmSupplierCategoryService kmSupplierCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up by name on the first call and then kept in the field for later
		// requests.
		if (kmSupplierCategoryService == null){
			kmSupplierCategoryService = (IKmSupplierCategoryService) getBean("kmSupplierCategoryService");
        }
        return kmSupplierCategoryService;
	}
	
}

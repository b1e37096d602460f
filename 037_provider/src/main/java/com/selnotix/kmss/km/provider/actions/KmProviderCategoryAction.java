/*
 * Supplies the inherited simple-category action with its service: the kmProviderCategoryService
 * bean is fetched on the first call and kept in a field, so later calls reuse the same object.
 */
package com.selnotix.kmss.km.provider.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.provider.service.IKmProviderCategoryService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;

import javax.servlet.http.HttpServletRequest;

public class KmProviderCategoryAction extends SysSimpleCategoryAction {

	protected IKmProviderCategoryService kmProviderCategoryService;
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(kmProviderCategoryService==null){
			kmProviderCategoryService = (IKmProviderCategoryService)getBean("kmProviderCategoryService");
		}
		return kmProviderCategoryService;
	}

}

/*
 * Project category action that reuses the simple category action and only supplies its service.
 * getServiceImp looks up the "kmProjectCategoryService" bean on the first call and keeps it in the
 * field, so later requests reuse that same instance.
 */
package com.selnotix.kmss.km.keydata.project.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.keydata.project.service.IKmProjectCategoryService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;

import javax.servlet.http.HttpServletRequest;

/**
 * 项目分类 Action
 */
public class KmProjectCategoryAction extends SysSimpleCategoryAction {

	protected IKmProjectCategoryService kmProjectCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmProjectCategoryService == null) {
			kmProjectCategoryService = (IKmProjectCategoryService) getBean(
					"kmProjectCategoryService");
		}
		return kmProjectCategoryService;
	}
}

/*
 * Fragment-set category action: all category handling is inherited from SysSimpleCategoryAction,
 * and this class only supplies its service.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetCategoryService;

import javax.servlet.http.HttpServletRequest;

public class SysFormFragmentSetCategoryAction extends SysSimpleCategoryAction {

	protected ISysFormFragmentSetCategoryService sysFormFragmentSetCategoryService;
	
	protected IBaseService getServiceImp(
			HttpServletRequest request) {
		// Looked up by bean name on the first call, then reused from the field for later calls on
		// this action instance.
		if (sysFormFragmentSetCategoryService == null) {
			sysFormFragmentSetCategoryService = (ISysFormFragmentSetCategoryService) getBean("xFormFragmentSetCategoryService");
		}
		return sysFormFragmentSetCategoryService;
	}

}

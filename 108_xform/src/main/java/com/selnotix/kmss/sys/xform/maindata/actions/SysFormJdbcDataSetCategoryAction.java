/*
 * Category maintenance action for JDBC data sets: all behaviour comes from the simple-category
 * action, and the data-set category service is resolved by bean name on first use and then cached.
 */
package com.selnotix.kmss.sys.xform.maindata.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单Jdbc自定义类别维护
 * 
 */
public class SysFormJdbcDataSetCategoryAction extends SysSimpleCategoryAction {

	protected ISysFormJdbcDataSetCategoryService xFormJdbcDataSetCategoryService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (xFormJdbcDataSetCategoryService == null) {
			xFormJdbcDataSetCategoryService = (ISysFormJdbcDataSetCategoryService) getBean("xFormJdbcDataSetCategoryService");
		}
		return xFormJdbcDataSetCategoryService;
	}

}

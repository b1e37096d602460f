package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;

import javax.servlet.http.HttpServletRequest;

/**
 * The action of documents sorted in a module's own (simple) category tree, whose service each
 * action names.
 */
public abstract class SimpleCategoryNodeAction extends TreeNodeAction {

	public abstract ISysSimpleCategoryService getSysSimpleCategoryService();

	@Override
	protected String getParentProperty() {
		return "docCategory";
	}

	@Override
	protected IBaseService getTreeServiceImp(HttpServletRequest request) {
		return getSysSimpleCategoryService();
	}
}

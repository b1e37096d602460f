package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

/**
 * The data (portlet and index) lists of a module: records listed under a category through
 * listChildren, the category being found by getCategoryServiceImp.
 */
public abstract class DataAction extends TreeNodeAction {

	/**
	 * @return the property pointing to the category; none by default
	 */
	@Override
	protected String getParentProperty() {
		return null;
	}

	protected IBaseService getCategoryServiceImp(HttpServletRequest request) {
		return super.getTreeServiceImp(request);
	}

	@Override
	protected IBaseService getTreeServiceImp(HttpServletRequest request) {
		return getCategoryServiceImp(request);
	}
}

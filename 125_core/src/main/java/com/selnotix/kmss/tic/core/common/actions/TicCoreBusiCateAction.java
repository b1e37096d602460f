/*
 * Tree action for business categories: the tree and the list both use the ticCoreBusiCateService
 * bean, and a node's parent is found through its fdCategory property.
 */
package com.selnotix.kmss.tic.core.common.actions;

import com.selnotix.kmss.common.actions.TemplateNodeAction;
import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * ERP经营管理action
 * 
 */
public class TicCoreBusiCateAction extends TemplateNodeAction {
	@Override
	protected IBaseService getTreeServiceImp(HttpServletRequest request) {
		return getServiceImp(request);
	}

	@Override
	protected String getParentProperty() {
		return "fdCategory";
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return (IBaseService) getBean("ticCoreBusiCateService");
	}

}

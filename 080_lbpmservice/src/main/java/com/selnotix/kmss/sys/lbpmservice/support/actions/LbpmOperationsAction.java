/*
 * Gives the inherited action handling the operations service, which it reaches through
 * getServiceImp. The bean is looked up by name once and cached in the field.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperationsService;

import javax.servlet.http.HttpServletRequest;

/**
 * 流程基础API
 */
public class LbpmOperationsAction extends ExtendAction {

	protected ILbpmOperationsService lbpmOperationsService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmOperationsService == null) {
			lbpmOperationsService = (ILbpmOperationsService) getBean("lbpmOperationsService");
		}
		return lbpmOperationsService;
	}

}

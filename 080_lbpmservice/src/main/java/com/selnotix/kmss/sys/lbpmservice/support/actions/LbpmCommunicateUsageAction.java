/*
 * Action for process communication settings whose getServiceImp returns null, so it supplies no
 * service for inherited handlers.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

/**
 * 流程沟通配置 Action
 * 
 */
public class LbpmCommunicateUsageAction extends ExtendAction {
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}
}

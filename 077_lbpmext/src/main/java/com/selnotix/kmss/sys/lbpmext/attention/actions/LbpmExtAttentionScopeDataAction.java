/*
 * Gives BaseAction handlers access to the attention scope service. It looks up the
 * lbpmExtAttentionScopeService bean on the first getServiceImp call and reuses the cached instance
 * afterward, and it adds no request handlers of its own.
 */
package com.selnotix.kmss.sys.lbpmext.attention.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmext.attention.service.ILbpmExtAttentionScopeService;

import javax.servlet.http.HttpServletRequest;

public class LbpmExtAttentionScopeDataAction extends BaseAction {

	private ILbpmExtAttentionScopeService lbpmExtAttentionScopeService;

	public IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmExtAttentionScopeService == null) {
			lbpmExtAttentionScopeService = (ILbpmExtAttentionScopeService) getBean(
					"lbpmExtAttentionScopeService");
		}
		return lbpmExtAttentionScopeService;
	}

}

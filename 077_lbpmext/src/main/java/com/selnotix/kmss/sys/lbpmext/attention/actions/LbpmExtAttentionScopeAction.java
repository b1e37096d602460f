/*
 * Handles list requests for attention scope records. The scope service bean is looked up on first
 * use and cached in a field. List queries are narrowed with the request-driven HQL builder, the
 * requested order, and the same date and model helpers of LbpmExtAttentionUtil that the attention
 * list uses.
 */
package com.selnotix.kmss.sys.lbpmext.attention.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmext.attention.model.LbpmExtAttentionScope;
import com.selnotix.kmss.sys.lbpmext.attention.service.ILbpmExtAttentionScopeService;
import com.selnotix.kmss.sys.lbpmext.attention.util.LbpmExtAttentionUtil;
import com.selnotix.kmss.util.HQLHelper;

import javax.servlet.http.HttpServletRequest;

public class LbpmExtAttentionScopeAction extends ExtendAction {
	
	private ILbpmExtAttentionScopeService lbpmExtAttentionScopeService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmExtAttentionScopeService == null) {
			lbpmExtAttentionScopeService = (ILbpmExtAttentionScopeService) getBean(
					"lbpmExtAttentionScopeService");
		}
		return lbpmExtAttentionScopeService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request)
			.buildHQLInfo(hqlInfo, LbpmExtAttentionScope.class);
		// The order is applied after the helper builds the base query, and the utility's date and
		// model calls then adjust hqlInfo in that order.
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	    LbpmExtAttentionUtil.buildHqlInfoDate(hqlInfo,request,LbpmExtAttentionScope.class);
		LbpmExtAttentionUtil.buildHqlInfoModel(hqlInfo, request);
	}

}

/*
 * Manages supervision urgency levels through a lazily fetched service. The list query is built
 * from the request by HQLHelper, and the ordering is then chosen by getFindPageOrderBy, with the
 * existing order as the default.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.supervise.model.KmSuperviseUrgency;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseUrgencyService;
import com.selnotix.kmss.util.HQLHelper;

import javax.servlet.http.HttpServletRequest;

/**
 * 督办紧急程度 Action
 * 
 */
public class KmSuperviseUrgencyAction extends ExtendAction {

	private IKmSuperviseUrgencyService kmSuperviseUrgencyService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (kmSuperviseUrgencyService == null) {
			kmSuperviseUrgencyService = (IKmSuperviseUrgencyService) getBean(
					"kmSuperviseUrgencyService");
		}
 		return kmSuperviseUrgencyService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request).buildHQLInfo(hqlInfo,
				KmSuperviseUrgency.class);
		// The ordering is set after HQLHelper has run, so the query's current order is passed in
		// as the default.
		hqlInfo.setOrderBy(this.getFindPageOrderBy(request,
				hqlInfo.getOrderBy()));
	}

}

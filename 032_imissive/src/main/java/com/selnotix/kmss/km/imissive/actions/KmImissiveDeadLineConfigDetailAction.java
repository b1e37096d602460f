/*
 * Exposes the standard list, view and edit actions for deadline configuration details. It serves
 * them from a service looked up once from the bean container.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.km.imissive.service.IKmImissiveDeadLineConfigDetailService;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveDeadLineConfigDetailAction extends ExtendAction {

	protected IKmImissiveDeadLineConfigDetailService kmImissiveDeadLineConfigDetailService;

	@Override
	protected IKmImissiveDeadLineConfigDetailService getServiceImp(HttpServletRequest request) {
		// On first call the bean is fetched and stored, and later calls reuse it.
		if (kmImissiveDeadLineConfigDetailService == null) {
			kmImissiveDeadLineConfigDetailService = (IKmImissiveDeadLineConfigDetailService) getBean("kmImissiveDeadLineConfigDetailService");
		}
		return kmImissiveDeadLineConfigDetailService;
	}

}

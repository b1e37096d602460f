/*
 * Web action that hands its base class the node service, fetched by the bean name
 * "ticCoreNodeService" on first use and then kept in a field.
 */
package com.selnotix.kmss.tic.core.provider.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.provider.service.ITicCoreNodeService;

import javax.servlet.http.HttpServletRequest;

public class TicCoreNodeAction extends ExtendAction {

	protected ITicCoreNodeService ticCoreNodeService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The lookup runs only while the field is null, so later requests reuse the same service
		// instance.
		if (ticCoreNodeService == null) {
			ticCoreNodeService = (ITicCoreNodeService) getBean(
					"ticCoreNodeService");
		}
		return ticCoreNodeService;
	}

}

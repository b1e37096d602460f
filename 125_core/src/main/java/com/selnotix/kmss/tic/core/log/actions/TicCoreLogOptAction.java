/*
 * Web action for operation log records that supplies the operation log service to the ExtendAction
 * base class.
 */
package com.selnotix.kmss.tic.core.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogOptService;

import javax.servlet.http.HttpServletRequest;

public class TicCoreLogOptAction extends ExtendAction   {
protected ITicCoreLogOptService ticCoreLogOptService;

@Override
protected IBaseService getServiceImp(HttpServletRequest request) {
	// Fetched by the bean name ticCoreLogOptService on the first call and cached; the request
	// argument plays no part.
	if (ticCoreLogOptService == null) {
		ticCoreLogOptService = (ITicCoreLogOptService) getBean(
		        "ticCoreLogOptService");
	}
	return ticCoreLogOptService;
}

}

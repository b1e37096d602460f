/*
 * A bare BaseAction that supplies only the flight change service, leaving all request handling to
 * the base class.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightChangeService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderFlightChangeDataAction extends BaseAction {
	private IFsscCtripOrderFlightChangeService fsscCtripOrderFlightChangeService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The first call fetches the bean by name; after that, the cached field is returned.
		if (fsscCtripOrderFlightChangeService == null) {
			fsscCtripOrderFlightChangeService = (IFsscCtripOrderFlightChangeService) getBean(
					"fsscCtripOrderFlightChangeService");
		}
		return fsscCtripOrderFlightChangeService;
	}
}

/*
 * A bare BaseAction that supplies the flight passenger service; all request handling comes from
 * the base class.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightPassengerService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderFlightPassengerDataAction extends BaseAction {
	private IFsscCtripOrderFlightPassengerService fsscCtripOrderFlightPassengerService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up by name on the first call only, and the cached field is returned
		// afterwards.
		if (fsscCtripOrderFlightPassengerService == null) {
			fsscCtripOrderFlightPassengerService = (IFsscCtripOrderFlightPassengerService) getBean(
					"fsscCtripOrderFlightPassengerService");
		}
		return fsscCtripOrderFlightPassengerService;
	}
}

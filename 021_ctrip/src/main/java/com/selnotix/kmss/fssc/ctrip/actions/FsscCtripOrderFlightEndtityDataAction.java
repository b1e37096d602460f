/*
 * A bare BaseAction that only supplies the service registered as
 * fsscCtripOrderFlightEndtityService; every handler is inherited.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightEndtityService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderFlightEndtityDataAction extends BaseAction {
	private IFsscCtripOrderFlightEndtityService fsscCtripOrderFlightEndtityService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up by name once, while the field is still null, then reused.
		if (fsscCtripOrderFlightEndtityService == null) {
			fsscCtripOrderFlightEndtityService = (IFsscCtripOrderFlightEndtityService) getBean(
					"fsscCtripOrderFlightEndtityService");
		}
		return fsscCtripOrderFlightEndtityService;
	}
}

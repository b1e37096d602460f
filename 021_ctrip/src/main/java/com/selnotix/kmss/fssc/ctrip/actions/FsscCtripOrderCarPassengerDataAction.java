/*
 * A bare BaseAction whose only job is to supply the car order passenger service for handlers
 * inherited from the base class.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderCarPassengerService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderCarPassengerDataAction extends BaseAction {
	private IFsscCtripOrderCarPassengerService fsscCtripOrderCarPassengerService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// Fetched by bean name on first call and cached in the field thereafter.
		if (fsscCtripOrderCarPassengerService == null) {
			fsscCtripOrderCarPassengerService = (IFsscCtripOrderCarPassengerService) getBean(
					"fsscCtripOrderCarPassengerService");
		}
		return fsscCtripOrderCarPassengerService;
	}
}

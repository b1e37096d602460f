/*
 * A bare BaseAction that only supplies the flight refund info service, with every handler
 * inherited from the base class.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightRefundInfoService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderFlightRefundInfoDataAction extends BaseAction {
	private IFsscCtripOrderFlightRefundInfoService fsscCtripOrderFlightRefundInfoService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is fetched by name while the field is null and reused on later calls.
		if (fsscCtripOrderFlightRefundInfoService == null) {
			fsscCtripOrderFlightRefundInfoService = (IFsscCtripOrderFlightRefundInfoService) getBean(
					"fsscCtripOrderFlightRefundInfoService");
		}
		return fsscCtripOrderFlightRefundInfoService;
	}
}

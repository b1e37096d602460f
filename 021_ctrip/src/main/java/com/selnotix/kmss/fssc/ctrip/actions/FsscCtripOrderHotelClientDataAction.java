/*
 * A bare BaseAction that supplies only the hotel client service; all handlers come from the base
 * class.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderHotelClientService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderHotelClientDataAction extends BaseAction {
	private IFsscCtripOrderHotelClientService fsscCtripOrderHotelClientService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The first call fetches the bean by name and stores it; later calls return the stored
		// reference.
		if (fsscCtripOrderHotelClientService == null) {
			fsscCtripOrderHotelClientService = (IFsscCtripOrderHotelClientService) getBean(
					"fsscCtripOrderHotelClientService");
		}
		return fsscCtripOrderHotelClientService;
	}
}

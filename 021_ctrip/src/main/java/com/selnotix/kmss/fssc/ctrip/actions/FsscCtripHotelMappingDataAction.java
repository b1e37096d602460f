/*
 * A bare BaseAction that supplies only the hotel mapping service; all request handling comes from
 * the base class.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripHotelMappingService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripHotelMappingDataAction extends BaseAction {
	private IFsscCtripHotelMappingService fsscCtripHotelMappingService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// Fetched by bean name on first use and cached in the field for later calls.
		if (fsscCtripHotelMappingService == null) {
			fsscCtripHotelMappingService = (IFsscCtripHotelMappingService) getBean(
					"fsscCtripHotelMappingService");
		}
		return fsscCtripHotelMappingService;
	}
}

/*
 * A bare BaseAction that supplies only the flight segment service; request handling is fully
 * inherited from the base class.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderFlightSegmentService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderFlightSegmentDataAction extends BaseAction {
	private IFsscCtripOrderFlightSegmentService fsscCtripOrderFlightSegmentService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up once by name, while the field is null, then returned from the
		// field.
		if (fsscCtripOrderFlightSegmentService == null) {
			fsscCtripOrderFlightSegmentService = (IFsscCtripOrderFlightSegmentService) getBean(
					"fsscCtripOrderFlightSegmentService");
		}
		return fsscCtripOrderFlightSegmentService;
	}
}

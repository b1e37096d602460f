/*
 * A bare BaseAction that only supplies the car order control service; every request handler comes
 * from the base class.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderCarControlService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderCarControlDataAction extends BaseAction {
	private IFsscCtripOrderCarControlService fsscCtripOrderCarControlService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up by name only while the field is null, then reused.
		if (fsscCtripOrderCarControlService == null) {
			fsscCtripOrderCarControlService = (IFsscCtripOrderCarControlService) getBean(
					"fsscCtripOrderCarControlService");
		}
		return fsscCtripOrderCarControlService;
	}
}

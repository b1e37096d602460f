/*
 * A bare BaseAction that supplies only the car order payment service; request handling is entirely
 * inherited.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderCarPaymentService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderCarPaymentDataAction extends BaseAction {
	private IFsscCtripOrderCarPaymentService fsscCtripOrderCarPaymentService;
	
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up only while the field is null, so later calls reuse it.
		if (fsscCtripOrderCarPaymentService == null) {
			fsscCtripOrderCarPaymentService = (IFsscCtripOrderCarPaymentService) getBean(
					"fsscCtripOrderCarPaymentService");
		}
		return fsscCtripOrderCarPaymentService;
	}
}

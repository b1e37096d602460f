/*
 * Web action that gives the ExtendAction base class the form database column service, so the
 * inherited request handling works against that service.
 */
package com.selnotix.kmss.sys.xform.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbColumnService;

import javax.servlet.http.HttpServletRequest;

public class SysFormDbColumnAction extends ExtendAction {

	private ISysFormDbColumnService sysFormDbColumnService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return getSysFormDbColumnService();
	}

	protected ISysFormDbColumnService getSysFormDbColumnService() {
		// Looks up the service by bean name on first use only and caches it in the field, so later
		// calls reuse it.
		if (sysFormDbColumnService == null) {
			sysFormDbColumnService = (ISysFormDbColumnService) getBean("sysFormDbColumnService");
		}
		return sysFormDbColumnService;
	}

}

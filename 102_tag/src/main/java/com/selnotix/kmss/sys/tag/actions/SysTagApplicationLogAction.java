/*
 * Connects the generic ExtendAction handlers to the tag application log service. The service is
 * looked up by the bean name sysTagApplicationLogService on the first getServiceImp call and then
 * kept in a field for later calls.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.service.ISysTagApplicationLogService;

import javax.servlet.http.HttpServletRequest;

/**
 * 标签应用日志
 * 
 */
public class SysTagApplicationLogAction extends ExtendAction {
	protected ISysTagApplicationLogService sysTagApplicationLogService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysTagApplicationLogService == null) {
			sysTagApplicationLogService = (ISysTagApplicationLogService) getBean("sysTagApplicationLogService");
		}
		return sysTagApplicationLogService;
	}

}

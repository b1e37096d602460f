/*
 * Binds the inherited BaseAction handlers to the week-log service: getServiceImp looks up the
 * sysTagWeekLogService bean on its first call, caches it in the field, and returns that instance
 * afterward.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.service.ISysTagWeekLogService;

import javax.servlet.http.HttpServletRequest;

public class SysTagWeekLogAction extends BaseAction {
	protected ISysTagWeekLogService sysTagWeekLogService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysTagWeekLogService == null) {
			sysTagWeekLogService = (ISysTagWeekLogService) getBean("sysTagWeekLogService");
		}
		return sysTagWeekLogService;
	}

}

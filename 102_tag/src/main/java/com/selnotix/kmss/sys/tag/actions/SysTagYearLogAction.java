/*
 * Binds the inherited BaseAction handlers to the year-log service: getServiceImp looks up the
 * sysTagYearLogService bean on its first call, caches it in the field, and returns that instance
 * afterward.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.service.ISysTagYearLogService;

import javax.servlet.http.HttpServletRequest;

public class SysTagYearLogAction extends BaseAction {
	protected ISysTagYearLogService sysTagYearLogService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysTagYearLogService == null) {
			sysTagYearLogService = (ISysTagYearLogService) getBean("sysTagYearLogService");
		}
		return sysTagYearLogService;
	}
}

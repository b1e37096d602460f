/*
 * Web action for calendar types that only supplies its service. The service bean is fetched on the
 * first call and cached in the field.
 */
package com.selnotix.kmss.sys.calendar.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarTypeService;

import javax.servlet.http.HttpServletRequest;

public class SysCalendarTypeAction extends ExtendAction {
	
	protected ISysCalendarTypeService sysCalendarTypeService;
	
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysCalendarTypeService == null) {
			sysCalendarTypeService = 
				(ISysCalendarTypeService) getBean("sysCalendarTypeService");
		}
		return sysCalendarTypeService;
	}


}

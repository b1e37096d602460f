/*
 * Web action for cycle tasks. It resolves its own service and a calendar-main service from the
 * bean container on first use and keeps each in a field. Form loading is overridden with an empty
 * body, so the inherited request flow gets no preloaded form from this class.
 */
package com.selnotix.kmss.sys.calendar.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarCycleTaskService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

public class SysCalendarCycleTaskAction extends ExtendAction {
	
	protected ISysCalendarCycleTaskService sysCalendarCycleTaskService;
	protected ISysCalendarMainService sysCalendarMainService;
	
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysCalendarCycleTaskService == null) {
			sysCalendarCycleTaskService = 
				(ISysCalendarCycleTaskService) getBean("sysCalendarCycleTaskService");
		}
		return sysCalendarCycleTaskService;
	}
	
	/**
	 * Looked up on the first call and kept for later calls; unlike getServiceImp it needs no
	 * request.
	 */
	protected ISysCalendarMainService getSysCalendarMainServiceImp(){
		if(sysCalendarMainService == null){
			sysCalendarMainService = (ISysCalendarMainService) getBean("sysCalendarMainService");
		}
		return sysCalendarMainService;
	}

	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// no form is preloaded for cycle tasks
	}


}

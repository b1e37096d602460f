/*
 * Service contract for calendar cycle tasks. Its one added method takes a cycle task and the
 * current HTTP request and returns a Map.
 */
package com.selnotix.kmss.sys.calendar.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.calendar.model.SysCalendarCycleTask;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ISysCalendarCycleTaskService extends IBaseService {
	public Map repealTaskSet(SysCalendarCycleTask sysCalendarCycleTask,
			HttpServletRequest request) throws Exception;
}

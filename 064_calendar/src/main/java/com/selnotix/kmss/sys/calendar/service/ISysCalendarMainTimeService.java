/*
 * Service contract for calendar entry times, adding one method that returns a main entry id as a
 * string.
 */
package com.selnotix.kmss.sys.calendar.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysCalendarMainTimeService extends IBaseService{
	
	/**
	 * 获取HQL中使用的SysCalendarMain fdId
	 * @return
	 * @throws Exception
	 */
	String getSysCalendarMainId() throws Exception;
	
	
}

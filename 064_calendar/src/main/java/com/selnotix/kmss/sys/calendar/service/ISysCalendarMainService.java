/*
 * Service contract for main calendar entries. It extends IBaseService with a callback driven by a
 * Quartz job context, a method that saves a scheduler job for an entry from a request context, and
 * a lookup that returns authorized ids as a single string.
 */
package com.selnotix.kmss.sys.calendar.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMain;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface ISysCalendarMainService extends IBaseService {

	/**
	 * 根据定时任务循环新建日程
	 * 
	 * @param jobContext
	 * @throws Exception
	 */
	void sendNotify(SysQuartzJobContext jobContext) throws Exception;

	/**
	 * 保存定时任务
	 * 
	 * @param parent
	 * @param manageForm
	 * @throws Exception
	 */
	void saveSchedulerJob(RequestContext parent, SysCalendarMain manageForm)
			throws Exception;

	String getAuthAllIds() throws Exception;

}

/*
 * Declares a scheduled-job entry for clearing done items, given a quartz job context.
 */
package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface ISysNotifyTodoJobService {

	public void clearTodoDone(SysQuartzJobContext context) throws Exception;
}

/*
 * Extends the base service with one clear operation, which is called with a quartz job context for
 * scheduled runs.
 */
package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface ISysNotifyWebServiceLogService extends IBaseService {

	public void clear(SysQuartzJobContext context) throws Exception;
}

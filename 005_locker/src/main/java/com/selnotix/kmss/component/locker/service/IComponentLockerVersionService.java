/*
 * Core inner service for version records; its history clearing takes a scheduled-job context so it
 * can run as a quartz task.
 */
package com.selnotix.kmss.component.locker.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface IComponentLockerVersionService extends IBaseCoreInnerService {
	
	/**
	 * 清理历史数据
	 * 
	 * @throws Exception
	 */
	public void clearHistory(SysQuartzJobContext context) throws Exception;
	
}

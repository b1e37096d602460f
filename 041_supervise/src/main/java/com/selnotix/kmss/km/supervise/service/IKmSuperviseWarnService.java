package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * Declares scheduled warning and timing jobs. Unlike the other services, none of its methods
 * declares a checked exception.
 */
public interface IKmSuperviseWarnService extends IExtendDataService {

	/*
	 * 督办超期提醒
	 */
	public abstract void sendSuperviseWarn();

	/**
	 * Takes no arguments, so the job must find its own records.
	 */
	public abstract void sendSuperviseTimingTask();


	/**
	 * Takes no arguments, like sendSuperviseTimingTask; only syncOverStatus receives a
	 * SysQuartzJobContext.
	 */
	public abstract void sendTaskTiming();

	/*
	 * 定时同步督办的超期状态
	 */
	public abstract void syncOverStatus(SysQuartzJobContext context)  ;

}

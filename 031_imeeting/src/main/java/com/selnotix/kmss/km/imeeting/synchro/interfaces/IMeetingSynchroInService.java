/*
 * Contract for the inbound full synchronisation, run with the quartz job context passed in by the
 * scheduled task.
 */
package com.selnotix.kmss.km.imeeting.synchro.interfaces;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface IMeetingSynchroInService {
	/**
	 * 同步会议
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void synchroAll(SysQuartzJobContext context) throws Exception;
}

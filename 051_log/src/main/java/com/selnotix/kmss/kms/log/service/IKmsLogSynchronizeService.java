/*
 * Log synchronisation entry points: one driven by a Quartz job context, one by an explicit date,
 * plus team info.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.Date;

public interface IKmsLogSynchronizeService {
	
	
	public void updateLog(SysQuartzJobContext context) throws Exception;
	
	public void updateLogWithDate(Date date) throws Exception;
	
	public void addTeamInfo(Date date) throws Exception;

}

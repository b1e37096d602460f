/*
 * Declares three operations that each take an old and a new working-day time and return a boolean.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import java.util.Date;

public interface ILbpmWorkTimeUpdateService {

	public boolean updateHistoryWorkItem(Date oldWorkingDayTime, Date newWorkingDayTime);
	
	public boolean updateAuditNote(Date oldWorkingDayTime, Date newWorkingDayTime);
	
	public boolean update(Date oldWorkingDayTime, Date newWorkingDayTime);
	
}

/*
 * Builds tag statistics for one day: it reads that day's search records, turns them into day logs,
 * and feeds those day logs to the week, month, season and year services. The roll-ups are skipped
 * only when a last calculation time is stored and equals the given date exactly as a Date value.
 * All six services are set through the setters and must be present before saveCalculateLog is
 * called.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.tag.model.SysTagAppConfig;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.service.ISysTagCalculateLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagDayLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagMonthLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagSearchRecordService;
import com.selnotix.kmss.sys.tag.service.ISysTagSeasonLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagWeekLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagYearLogService;

import java.util.Date;
import java.util.List;

public class SysTagCalculateLogServiceImp extends BaseServiceImp implements ISysTagCalculateLogService {
	ISysTagSearchRecordService sysTagSearchRecordService = null;
	ISysTagDayLogService sysTagDayLogService = null;
	ISysTagWeekLogService sysTagWeekLogService = null;
	ISysTagMonthLogService sysTagMonthLogService = null;
	ISysTagSeasonLogService sysTagSeasonLogService = null;
	ISysTagYearLogService sysTagYearLogService = null;
	
	@Override
	public void saveCalculateLog(Date date) throws Exception{

		// A fresh config object is used to read the last calculation time; this method does not
		// write it back.
		SysTagAppConfig sysTagAppConfig = new SysTagAppConfig();
		Date calDate = sysTagAppConfig.getLastTagLogCalculateTime();
		
		sysTagSearchRecordService.findRecordsByDate(date);

		// The records from findRecordsByDate_ are what the day logs are built from, and the
		// returned day logs are the only input passed to the longer periods.
		List recordList_ = sysTagSearchRecordService.findRecordsByDate_(date);
		//计算标签日志
		List<SysTagDayLog> dayLogList = sysTagDayLogService.saveCalculateDayLog(recordList_,date);
		
		// Example: with no stored time, or a stored time that differs from date, all four roll-ups
		// run; with a stored time equal to date, only the day log is written.
		if(calDate != null){
			if(!calDate.equals(date)){
				sysTagWeekLogService.saveCalculateWeekLog(dayLogList);
				sysTagMonthLogService.saveCalculateMonthLog(dayLogList);
				sysTagSeasonLogService.saveCalculateSeasonLog(dayLogList);
				sysTagYearLogService.saveCalculateYearLog(dayLogList);
			}
		}else{
			sysTagWeekLogService.saveCalculateWeekLog(dayLogList);
			sysTagMonthLogService.saveCalculateMonthLog(dayLogList);
			sysTagSeasonLogService.saveCalculateSeasonLog(dayLogList);
			sysTagYearLogService.saveCalculateYearLog(dayLogList);
		}
		
	}
	public void setSysTagSearchRecordService(
			ISysTagSearchRecordService sysTagSearchRecordService) {
		this.sysTagSearchRecordService = sysTagSearchRecordService;
	}
	public void setSysTagDayLogService(ISysTagDayLogService sysTagDayLogService) {
		this.sysTagDayLogService = sysTagDayLogService;
	}
	public void setSysTagWeekLogService(ISysTagWeekLogService sysTagWeekLogService) {
		this.sysTagWeekLogService = sysTagWeekLogService;
	}
	
	public void setSysTagMonthLogService(
			ISysTagMonthLogService sysTagMonthLogService) {
		this.sysTagMonthLogService = sysTagMonthLogService;
	}
	public void setSysTagSeasonLogService(
			ISysTagSeasonLogService sysTagSeasonLogService) {
		this.sysTagSeasonLogService = sysTagSeasonLogService;
	}
	public void setSysTagYearLogService(ISysTagYearLogService sysTagYearLogService) {
		this.sysTagYearLogService = sysTagYearLogService;
	}
	
	

}

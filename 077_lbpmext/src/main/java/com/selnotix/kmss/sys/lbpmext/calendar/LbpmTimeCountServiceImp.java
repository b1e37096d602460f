/*
 * Adapts the system time-count service to the workflow engine's calendar interface and rethrows
 * any failure as WorkflowRuntimeException. The service must be injected through the setter before
 * any method is used. When the service gives no usable answer, the methods fall back to plain
 * calendar arithmetic that ignores working time.
 */
package com.selnotix.kmss.sys.lbpmext.calendar;

import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.TimeType;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.time.interfaces.HoursField;
import com.selnotix.kmss.sys.time.interfaces.ISysTimeCountService;

import java.util.Calendar;
import java.util.Date;

public class LbpmTimeCountServiceImp  implements ILbpmTimeCountService{

	private ISysTimeCountService sysTimeCountService;
	@Override
	public long getManHour(SysOrgElement element, long startTime, long endTime) {
		try {
			return sysTimeCountService.getManHour(element, startTime, endTime);
		}catch(Exception e) {
			throw new WorkflowRuntimeException(e);
		}
	}

	@Override
	public int getWorkingDays(SysOrgElement element, long startTime,
			long endTime) {
		try {
			int workDay = sysTimeCountService.getWorkingDays(element, startTime, endTime);
			// The fallback counts whole elapsed days: 36 hours is 129600000 ms, and dividing by
			// 86400000 gives 1.
			if (workDay <= 0) {
				long ms = endTime - startTime;     
				Integer dd = 24 * 60 * 60 * 1000;
				workDay = (int) (ms / dd);
			}
			return workDay;
		}catch(Exception e) {
			throw new WorkflowRuntimeException(e);
		}
	}

	@Override
	public Date getEndTimeForWorkingHours(SysOrgElement element,
			Date startTime, int numberOfDate, 
			TimeType field) {
		Date rtnDate=null;
		try {
			// Types are matched by calendar field, so any type that is neither hour nor minute is
			// treated as days.
			if (HoursField.HOUR.getCalendarField() == field.getCalendarField()) {
				rtnDate = sysTimeCountService.getEndTimeForWorkingHours(element, startTime, numberOfDate,
						HoursField.HOUR);
			} else if (HoursField.MINUTE.getCalendarField() == field.getCalendarField()) {
				rtnDate = sysTimeCountService.getEndTimeForWorkingHours(element, startTime, numberOfDate,
						HoursField.MINUTE);
			} else {
				rtnDate = sysTimeCountService.getEndTimeForWorkingHours(element, startTime, numberOfDate,
						HoursField.DAY);
			}
		}catch(Exception e) {
			throw new WorkflowRuntimeException(e);
		}
		// A null result, or one equal to the start, is replaced by plain calendar addition; for
		// example, 3 hours from 09:00 gives 12:00.
		if(rtnDate==null||rtnDate.equals(startTime)){
			Calendar c = Calendar.getInstance();
			c.setTime(startTime);
			if (HoursField.HOUR.getCalendarField() == field.getCalendarField()) {
				c.add(Calendar.HOUR_OF_DAY, numberOfDate);
			} else if (HoursField.MINUTE.getCalendarField() == field.getCalendarField()) {
				c.add(Calendar.MINUTE, numberOfDate);
			} else {
				c.add(Calendar.DATE, numberOfDate);
			}
			return c.getTime();
		}
		return rtnDate;
	}

	/**
	 * Applies days, then hours, then minutes, each starting from the previous result. Non-positive
	 * parts are skipped, so all zeros return startTime itself.
	 */
	@Override
	public Date getEndTimeForWorkingHours(SysOrgElement element,
			Date startTime, int numberOfDay, int numberOfHour, int numberOfMinute) {
		Date returnDate = startTime;
		if (numberOfDay > 0) {
			returnDate = getEndTimeForWorkingHours(element, returnDate, numberOfDay,
					TimeType.DAY);
		}
		if (numberOfHour > 0) {
			returnDate = getEndTimeForWorkingHours(element, returnDate, numberOfHour,
					TimeType.HOUR);
		}
		if (numberOfMinute > 0) {
			returnDate = getEndTimeForWorkingHours(element, returnDate, numberOfMinute,
					TimeType.MINUTE);
		}
		return returnDate;
	}

	public void setSysTimeCountService(ISysTimeCountService sysTimeCountService) {
		this.sysTimeCountService = sysTimeCountService;
	}

}

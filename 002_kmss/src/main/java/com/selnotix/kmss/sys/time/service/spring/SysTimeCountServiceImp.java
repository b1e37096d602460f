/*
 * Every method ignores its arguments and returns a fixed value: zero duration, zero days, zero
 * leave, a null area, and the start time itself as the end time.
 */
package com.selnotix.kmss.sys.time.service.spring;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.time.interfaces.HoursField;
import com.selnotix.kmss.sys.time.interfaces.ISysTimeCountService;
import com.selnotix.kmss.sys.time.model.SysTimeArea;

import java.util.Date;

/**
 * 按组织所属的工作日历计算工作时间。程序中没有工作日历（时间区域）的设置，组织不属于任何时间区域：
 * 没有按日历计得的工作时长、工作日与假期，结束时间不推移（调用方此时按自然时间计算）。
 */
public class SysTimeCountServiceImp implements ISysTimeCountService {

	@Override
	public long getManHour(SysOrgElement element, long startTime, long endTime) throws Exception {
		return 0L;
	}

	@Override
	public int getWorkingDays(SysOrgElement element, long startTime, long endTime) throws Exception {
		return 0;
	}

	@Override
	public Date getEndTimeForWorkingHours(SysOrgElement element, Date startTime, int number, HoursField field)
			throws Exception {
		// Returns the very Date passed in, not a copy, so a caller that changes the result also
		// changes its own start time.
		return startTime;
	}

	@Override
	public double getUserLeaveAmount(SysOrgElement element, String fdLeaveType) throws Exception {
		return 0;
	}

	@Override
	public SysTimeArea getTimeArea(SysOrgElement element) throws Exception {
		return null;
	}
}

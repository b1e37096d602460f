package com.selnotix.kmss.sys.lbpm.engine.integrate.calendar;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * Calculates working time for an organisation element between epoch-millisecond timestamps.
 */
public interface ILbpmTimeCountService {

	/**
	 * Working time spent by orgElement between startTime and finishTime, both in epoch
	 * milliseconds.
	 */
	public long getManHour(SysOrgElement orgElement, long startTime,
			long finishTime) ;

	/*
	 * 限制类型是工作日，返回的是工作日的天数
	 */
	public int getWorkingDays(SysOrgElement person, long startTime,
			long finishTime);


	/**
	 * timeType gives the unit of taskTimeLength; see TimeType.
	 */
	public Date getEndTimeForWorkingHours(SysOrgElement orgPerson,
			Date taskBegin, int taskTimeLength, TimeType timeType);


	/**
	 * 按工作时长获得节点结束时间，需要考虑到每天的上下班时间
	 * 入口参数与{@link #getEndTimeForWorkingHours(SysOrgElement, Date, int, TimeType)}类似
	 * @param orgPerson
	 * @param taskBegin 开始时间
	 * @param dueTime 开始时间之后的节点持续长度
	 * @param dayStartTime 每天的上班时间
	 * @param dayEndTime 每天的下班时间
	 */
	public Date getEndTimeForWorkingHours(
			SysOrgElement orgPerson, Date taskBegin, 
			 int  dueTime, int  dayStartTime, int dayEndTime);

}

package com.selnotix.kmss.sys.time.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.time.model.SysTimeArea;

import java.util.Date;

/**
 * 按组织（人员、部门）所属的工作日历计算工作时间
 */
public interface ISysTimeCountService {

	/**
	 * @return 开始时间与结束时间（毫秒）之间的工作时长（毫秒）
	 */
	public long getManHour(SysOrgElement element, long startTime, long endTime)
			throws Exception;

	/**
	 * @return 开始时间与结束时间（毫秒）之间的工作日天数
	 */
	public int getWorkingDays(SysOrgElement element, long startTime,
			long endTime) throws Exception;

	/**
	 * @return 从开始时间起经过指定数量的工作时间（天、小时或分钟）后的时间
	 */
	public Date getEndTimeForWorkingHours(SysOrgElement element,
			Date startTime, int number, HoursField field) throws Exception;

	/**
	 * @param fdLeaveType 假期类型
	 * @return 人员该类假期的剩余可用时长
	 */
	public double getUserLeaveAmount(SysOrgElement element, String fdLeaveType)
			throws Exception;

	/**
	 * @return 组织所属的工作时间区域，没有时为null
	 */
	public SysTimeArea getTimeArea(SysOrgElement element) throws Exception;

}

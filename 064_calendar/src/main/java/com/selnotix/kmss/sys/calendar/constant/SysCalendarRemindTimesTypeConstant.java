/*
 * Integer codes for the unit a reminder time is counted in: 1 for minutes, 2 for hours, 3 for
 * days.
 */
package com.selnotix.kmss.sys.calendar.constant;

public interface SysCalendarRemindTimesTypeConstant {
	/**分钟*/
	public static final int CALENDAR_REMIND_UNIT_MINUTE = 1;
	/**小时*/
	public static final int CALENDAR_REMIND_UNIT_HOUR = 2;
	/**天*/
	public static final int CALENDAR_REMIND_UNIT_DAY = 3;
}

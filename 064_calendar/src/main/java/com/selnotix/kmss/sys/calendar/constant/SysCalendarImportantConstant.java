/*
 * Integer codes for how important a calendar entry is: 1 for common, 2 for important.
 */
package com.selnotix.kmss.sys.calendar.constant;

public interface SysCalendarImportantConstant {

	/**普通安排*/
	public static final int CALENDAR_COMMON = 1;
	/**重要安排*/
	public static final int CALENDAR_IMPORTANT = 2;
	
}

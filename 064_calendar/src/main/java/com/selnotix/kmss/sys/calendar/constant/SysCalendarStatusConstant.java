/*
 * Integer codes for calendar entry status (20, 31, 32) and string codes for the view span (day
 * "1", two weeks "2", month "30"). The two groups have different types, so each must be compared
 * with its own kind.
 */
package com.selnotix.kmss.sys.calendar.constant;

public interface SysCalendarStatusConstant {
	/**将来待处理*/
	public static final int CALENDAR_FUTURE = 20;
	/**待办待处理*/
	public static final int CALENDAR_DOING = 31;
	/**已处理*/
	public static final int CALENDAR_FINISHED = 32;
	/**视图展现类型：天
	 */
	public static final String CALENDARVIEW_TYPE_DAY = "1";
	/**视图展现类型：两周
	 */
	public static final String CALENDARVIEW_TYPE_WEEK_TWO = "2";
	/**视图展现类型：月
	 */
	public static final String CALENDARVIEW_TYPE_MONTH = "30";
	  
}

/*
 * Each unit carries the Calendar field it stands for, DAY being Calendar.DATE, so a count in that
 * unit can be added with Calendar.add.
 */
package com.selnotix.kmss.sys.time.interfaces;

import java.util.Calendar;

/**
 * 按工作时间推算时的时间单位
 */
public enum HoursField {

	DAY(Calendar.DATE),

	HOUR(Calendar.HOUR_OF_DAY),

	MINUTE(Calendar.MINUTE);

	private final int calendarField;

	private HoursField(int calendarField) {
		this.calendarField = calendarField;
	}

	/**
	 * @return 对应的Calendar字段
	 */
	public int getCalendarField() {
		return calendarField;
	}

}

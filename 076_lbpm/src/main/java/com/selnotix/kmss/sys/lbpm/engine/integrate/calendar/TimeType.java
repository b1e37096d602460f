/*
 * Maps the day, hour and minute units to the matching java.util.Calendar field constant, which
 * getCalendarField returns.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.calendar;

import java.util.Calendar;

public enum TimeType {
	DAY(Calendar.DATE), HOUR(Calendar.HOUR), MINUTE(Calendar.MINUTE);

	private final int calendarField;

	private TimeType(int calendarField) {
		this.calendarField = calendarField;
	}

	public int getCalendarField() {
		return calendarField;
	}
}

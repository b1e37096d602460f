package com.selnotix.kmss.sys.number.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats the current date and time by the pattern of a number rule's date or time element, such
 * as "yyyy", "yyyyMMdd" or "yyyy年MM月".
 */
public class DateTimeFormatCN {

	/**
	 * The current date and time in the given pattern.
	 */
	public String getDateTime(String pattern) {
		return format(new Date(), pattern);
	}

	/**
	 * The current date and time in the given pattern, with the year replaced by the given year.
	 */
	public String getDateTimeWithYear(String pattern, String year) {
		Calendar calendar = Calendar.getInstance();
		if (year != null && year.trim().length() > 0) {
			calendar.set(Calendar.YEAR, Integer.parseInt(year.trim()));
		}
		return format(calendar.getTime(), pattern);
	}

	private String format(Date date, String pattern) {
		if (pattern == null || pattern.length() == 0) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}

/*
 * Formats and parses dates with SimpleDateFormat, building a new formatter on every call. It steps
 * a date one hour, day, month or year forward or back with a Calendar in the default time zone.
 */
package com.selnotix.kmss.third.ftsearch.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.elasticsearch.common.joda.time.DateTime;

/**
 * Dates of the search: text forms, the ISO 8601 form the index stores, and the next or previous
 * hour, day, month or year.
 */
public class DateTimeUtils {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Z prints the zone offset as a sign and four digits, such as +0800.
	 */
	public static final String ISO8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	/**
	 * Order matters: parse reads only a prefix of the text, so a shorter form tried first would
	 * accept a longer text and silently drop its time.
	 */
	private static final String[] PARSE_PATTERNS = { DEFAULT_PATTERN, "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	public static String DateToString(Date date) {
		return DateToString(date, DEFAULT_PATTERN);
	}

	public static String DateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
	 */
	public static Date StringToDate(String text) {
		String t = text.trim();
		for (String pattern : PARSE_PATTERNS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				// Non-lenient, so an out-of-range part such as month 13 fails this form instead of
				// rolling over into the next year.
				format.setLenient(false);
				return format.parse(t);
			} catch (ParseException e) {
				// try the next form
			}
		}
		// Reached only when none of the forms matched; text must not be null, since trim runs
		// first.
		throw new IllegalArgumentException("无法识别的日期：" + text);
	}

	public static String ISO8601DateToString(Date date) {
		return DateToString(date, ISO8601_PATTERN);
	}

	public static String ISO8601DateToString(Date date, String pattern) {
		return DateToString(date, pattern);
	}

	public static String ISO8601DateToString(DateTime dateTime) {
		return dateTime.toString();
	}

	public static DateTime ISO8601StringToDateTime(String text) {
		return new DateTime(text);
	}

	public static Date getNextHour(Date date) {
		return add(date, Calendar.HOUR_OF_DAY, 1);
	}

	public static Date getNextDay(Date date) {
		return add(date, Calendar.DAY_OF_MONTH, 1);
	}

	public static Date getNextMonth(Date date) {
		return add(date, Calendar.MONTH, 1);
	}

	public static Date getNextYear(Date date) {
		return add(date, Calendar.YEAR, 1);
	}

	public static Date getPreHour(Date date) {
		return add(date, Calendar.HOUR_OF_DAY, -1);
	}

	public static Date getPreDay(Date date) {
		return add(date, Calendar.DAY_OF_MONTH, -1);
	}

	public static Date getPreMonth(Date date) {
		return add(date, Calendar.MONTH, -1);
	}

	public static Date getPreYear(Date date) {
		return add(date, Calendar.YEAR, -1);
	}

	/**
	 * Calendar.add carries over into larger fields and clamps the day, so adding a month to day 31
	 * gives the last day of a 30-day month.
	 */
	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}
}

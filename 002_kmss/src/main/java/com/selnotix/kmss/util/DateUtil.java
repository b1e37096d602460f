package com.selnotix.kmss.util;

import com.selnotix.kmss.common.exception.KmssRuntimeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类。
 * 
 * A type such as "date", "datetime", "time" or "time.sec" stands for the pattern of the resource
 * key "date.format." + type in the given locale; any other text is used as the pattern itself. A
 * null type means "datetime".
 */
public class DateUtil {

	public static final String PATTERN_DATE = "yyyy-MM-dd";

	public static final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm";

	public static final String TYPE_DATETIME = "datetime";

	/**
	 * The pattern for a type or pattern text, see the class comment.
	 */
	public static String getPattern(String type, Locale locale) {
		if (type == null) {
			type = TYPE_DATETIME;
		}
		if (type.matches("[A-Za-z.]+")) {
			String pattern = ResourceUtil.getString("date.format." + type, null, locale);
			if (StringUtil.isNotNull(pattern)) {
				return pattern;
			}
		}
		return type;
	}

	public static String convertDateToString(Date date, String type, Locale locale) {
		if (date == null) {
			return null;
		}
		if (locale == null) {
			locale = ResourceUtil.getLocaleByUser();
		}
		return new SimpleDateFormat(getPattern(type, locale), locale).format(date);
	}

	public static String convertDateToString(Date date, String pattern) {
		return convertDateToString(date, pattern, null);
	}

	/**
	 * Same as convertDateToString with the type "time." + type, e.g. "msel" for milliseconds.
	 */
	public static String convertDateTimeToString(Date date, String type, Locale locale) {
		return convertDateToString(date, "time." + type, locale);
	}

	/**
	 * Parses the text; empty text gives null. Text that does not match the pattern throws
	 * KmssRuntimeException.
	 */
	public static Date convertStringToDate(String str, String type, Locale locale) {
		if (StringUtil.isNull(str)) {
			return null;
		}
		if (locale == null) {
			locale = ResourceUtil.getLocaleByUser();
		}
		String pattern = getPattern(type, locale);
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		format.setLenient(false);
		try {
			return format.parse(str.trim());
		} catch (ParseException e) {
			throw new KmssRuntimeException(new KmssMessage("errors.date", str, pattern)
					.setThrowable(e));
		}
	}

	public static Date convertStringToDate(String str, String pattern) {
		return convertStringToDate(str, pattern, null);
	}

	/** A date ("2026-01-31") or a date and time ("2026-01-31 08:30"), as the text holds. */
	public static Date convertStringToDate(String str) {
		boolean dateOnly = str != null && str.trim().length() == PATTERN_DATE.length();
		return convertStringToDate(str, dateOnly ? PATTERN_DATE : null, null);
	}

	public static Calendar getCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	public static Calendar getCalendar(long millis) {
		return getCalendar(new Date(millis));
	}

	/**
	 * The date at midnight.
	 */
	public static Date removeTime(Date date) {
		Calendar cal = getCalendar(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static Date getDayStartTime(Date date) {
		return removeTime(date);
	}

	/**
	 * The last millisecond of the day.
	 */
	public static Date getDayEndTime(Date date) {
		Calendar cal = getCalendar(removeTime(date));
		cal.add(Calendar.DATE, 1);
		return new Date(cal.getTimeInMillis() - 1);
	}

	/**
	 * Today at midnight, moved by the number of days.
	 */
	public static Date getDate(int days) {
		Calendar cal = getCalendar(removeTime(new Date()));
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * The date moved by the number of days, time of day kept.
	 */
	public static Date getNextDay(Date date, int days) {
		Calendar cal = getCalendar(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * Milliseconds of the date at midnight, so that new Date(number) gives the day back.
	 */
	public static long getDateNumber(Date date) {
		return removeTime(date).getTime();
	}

	/**
	 * Milliseconds since midnight of the time of day.
	 */
	public static long getTimeNubmer(Date date) {
		return date.getTime() - getDateNumber(date);
	}

	/**
	 * Reverse of getTimeNubmer: that time of day on 1970-01-01.
	 */
	public static Date getTimeByNubmer(long number) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
		return new Date(cal.getTimeInMillis() + number);
	}

	/**
	 * Milliseconds of the day of date plus the time of day of time.
	 */
	public static long getDateTimeNumber(Date date, Date time) {
		return getDateNumber(date) + getTimeNubmer(time);
	}

	private static long lastQueueTime = 0;

	/**
	 * The current time for ordering a queue: each call gives a later time than the one before,
	 * even within the same millisecond.
	 */
	public static synchronized Date getDateQueue() {
		long now = System.currentTimeMillis();
		if (now <= lastQueueTime) {
			now = lastQueueTime + 1;
		}
		lastQueueTime = now;
		return new Date(now);
	}

	public static Date getBeginDayOfWeek() {
		Calendar cal = getCalendar(removeTime(new Date()));
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		if (cal.getTime().after(new Date())) {
			cal.add(Calendar.DATE, -7);
		}
		return cal.getTime();
	}

	public static Date getEndDayOfWeek() {
		Calendar cal = getCalendar(getBeginDayOfWeek());
		cal.add(Calendar.DATE, 7);
		return new Date(cal.getTimeInMillis() - 1);
	}

	public static Date getBeginDayOfMonth() {
		Calendar cal = getCalendar(removeTime(new Date()));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	public static Date getEndDayOfMonth() {
		Calendar cal = getCalendar(getBeginDayOfMonth());
		cal.add(Calendar.MONTH, 1);
		return new Date(cal.getTimeInMillis() - 1);
	}

	public static Date getBeginDayOfYear() {
		Calendar cal = getCalendar(removeTime(new Date()));
		cal.set(Calendar.DAY_OF_YEAR, 1);
		return cal.getTime();
	}

	public static Date getEndDayOfYear() {
		Calendar cal = getCalendar(getBeginDayOfYear());
		cal.add(Calendar.YEAR, 1);
		return new Date(cal.getTimeInMillis() - 1);
	}
}

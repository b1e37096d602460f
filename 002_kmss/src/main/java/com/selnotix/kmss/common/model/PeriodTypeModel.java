/*
 * Maps period ids to calendar ranges and names, and maps dates to the ids of the periods that hold
 * them. An id is split by integer division into type, year and index. countInYear bounds the
 * index, startOf and next build the range from start up to, but not including, end, and periodName
 * gives a Chinese or English label by locale. Month-based types step by monthsOf months from
 * January 1. Weeks use a Monday-first calendar with four minimal days, so week years follow ISO
 * 8601.
 */
package com.selnotix.kmss.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A kind of period: 1 month, 2 two months, 3 quarter, 4 half year, 5 year, 6 week (ISO weeks,
 * from Monday), 7 a date range of the user's own (which has no period ids).
 * 
 * A period id is the type digit, the four-digit year, the two-digit index of the period in the
 * year (from 00) and "00": 120240300 is April 2024, 320240100 the second quarter of 2024.
 */
public class PeriodTypeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int MONTH = 1;

	public static final int TWO_MONTHS = 2;

	public static final int QUARTER = 3;

	public static final int HALF_YEAR = 4;

	public static final int YEAR = 5;

	public static final int WEEK = 6;

	public static final int CUSTOM = 7;

	private Integer fdId;

	private String fname;

	private PeriodTypeModel(Integer fdId, String fname) {
		this.fdId = fdId;
		this.fname = fname;
	}

	/**
	 * Throws IllegalArgumentException from typeName for a type outside 1 to 7; a null locale falls
	 * back to the JVM default.
	 */
	public static PeriodTypeModel createInstance(int type, Locale locale) {
		return new PeriodTypeModel(type, typeName(type, isChinese(locale)));
	}

	public Integer getFdId() {
		return fdId;
	}

	/** the name of the type */
	public String getFname() {
		return fname;
	}

	public static PeriodModel getSinglePeriod(String periodId) {
		// Surrounding spaces are trimmed; a non-numeric id throws NumberFormatException from
		// Long.valueOf.
		return getSinglePeriod(Long.valueOf(periodId.trim()), null);
	}

	public static PeriodModel getSinglePeriod(String periodId, Locale locale) {
		return getSinglePeriod(Long.valueOf(periodId.trim()), locale);
	}

	public static PeriodModel getSinglePeriod(Long periodId) {
		return getSinglePeriod(periodId, null);
	}

	/** the period of the id; an id of no known type or index throws IllegalArgumentException */
	public static PeriodModel getSinglePeriod(Long periodId, Locale locale) {
		long id = periodId.longValue();
		// Worked example: 320240100 gives type 3, year 2024 (32024 mod 10000) and index 1 (3202401
		// mod 100); the last two digits are ignored.
		int type = (int) (id / 100000000L);
		int year = (int) (id / 10000L % 10000L);
		int index = (int) (id / 100L % 100L);
		// An unknown type, CUSTOM included, throws from countInYear; index 52 is rejected in years
		// that have only 52 ISO weeks.
		if (index >= countInYear(type, year)) {
			throw new IllegalArgumentException("no period " + periodId);
		}
		Calendar start = startOf(type, year, index);
		// The end is built on a copy so start keeps its value; quarter index 1 of 2024 runs from
		// April 1 to July 1, midnight in the default zone.
		Calendar end = (Calendar) start.clone();
		next(type, end);
		return new PeriodModel(periodId, periodName(type, year, index, isChinese(locale)),
				start.getTime(), end.getTime());
	}

	/** the period of the type that holds the date */
	public static PeriodModel getPeriodModel(int type, Date date, Locale locale) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int index;
		switch (type) {
		case MONTH:
			index = month;
			break;
		case TWO_MONTHS:
			index = month / 2;
			break;
		case QUARTER:
			index = month / 3;
			break;
		case HALF_YEAR:
			index = month / 6;
			break;
		case YEAR:
			index = 0;
			break;
		case WEEK:
			// Week numbers need the ISO calendar, whose week year can differ from the calendar
			// year: Friday 1 January 2021 lies in week 53 of 2020, giving year 2020 and index 52.
			Calendar week = weekCalendar();
			week.setTime(date);
			year = week.getWeekYear();
			index = week.get(Calendar.WEEK_OF_YEAR) - 1;
			break;
		default:
			throw new IllegalArgumentException("no periods of type " + type);
		}
		return getSinglePeriod(idOf(type, year, index), locale);
	}

	/** the ids of the periods from the first one to the last one, both included */
	public static List<Long> getPeriods(long startId, long endId, Locale locale) {
		int type = (int) (startId / 100000000L);
		if (type != (int) (endId / 100000000L)) {
			throw new IllegalArgumentException("periods of two types: " + startId + ", " + endId);
		}
		List<Long> ids = new ArrayList<Long>();
		int year = (int) (startId / 10000L % 10000L);
		int index = (int) (startId / 100L % 100L);
		long id = startId;
		// Ids grow with year and index, so the loop ends once past endId; an endId below startId
		// gives an empty list, and an endId that is no valid id ends the list at the last id below
		// it.
		while (id <= endId) {
			ids.add(id);
			index++;
			// Rolling over resets the index and moves on a year, so 120241100 (December 2024) is
			// followed by 120250000.
			if (index >= countInYear(type, year)) {
				index = 0;
				year++;
			}
			id = idOf(type, year, index);
		}
		return ids;
	}

	private static long idOf(int type, int year, int index) {
		return type * 100000000L + year * 10000L + index * 100L;
	}

	private static int countInYear(int type, int year) {
		switch (type) {
		case MONTH:
			return 12;
		case TWO_MONTHS:
			return 6;
		case QUARTER:
			return 4;
		case HALF_YEAR:
			return 2;
		case YEAR:
			return 1;
		case WEEK:
			Calendar cal = weekCalendar();
			// Monday of week 1 always lies in that week year, so getWeeksInWeekYear gives 52 or 53
			// for it.
			cal.setWeekDate(year, 1, Calendar.MONDAY);
			return cal.getWeeksInWeekYear();
		default:
			throw new IllegalArgumentException("no periods of type " + type);
		}
	}

	private static Calendar weekCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setMinimalDaysInFirstWeek(4);
		return cal;
	}

	private static Calendar startOf(int type, int year, int index) {
		Calendar cal;
		if (type == WEEK) {
			cal = weekCalendar();
			// clear() drops the current time of day so the period starts at midnight; setWeekDate
			// then gives the Monday of week index + 1.
			cal.clear();
			cal.setWeekDate(year, index + 1, Calendar.MONDAY);
			return cal;
		}
		cal = Calendar.getInstance();
		cal.clear();
		// The month field is zero-based: half year index 1 starts at month 6, which is July 1.
		cal.set(year, monthsOf(type) * index, 1);
		return cal;
	}

	private static void next(int type, Calendar cal) {
		if (type == WEEK) {
			cal.add(Calendar.DATE, 7);
		} else {
			cal.add(Calendar.MONTH, monthsOf(type));
		}
	}

	private static int monthsOf(int type) {
		switch (type) {
		case MONTH:
			return 1;
		case TWO_MONTHS:
			return 2;
		case QUARTER:
			return 3;
		case HALF_YEAR:
			return 6;
		case YEAR:
			return 12;
		default:
			throw new IllegalArgumentException("no periods of type " + type);
		}
	}

	private static boolean isChinese(Locale locale) {
		Locale l = locale == null ? Locale.getDefault() : locale;
		return "zh".equals(l.getLanguage());
	}

	private static String typeName(int type, boolean zh) {
		String[] names = zh ? new String[] { "月", "双月", "季度", "半年", "年", "周", "自定义" }
				: new String[] { "Month", "Two months", "Quarter", "Half year", "Year", "Week",
						"Custom" };
		if (type < 1 || type > names.length) {
			throw new IllegalArgumentException("no period type " + type);
		}
		return names[type - 1];
	}

	private static String periodName(int type, int year, int index, boolean zh) {
		switch (type) {
		case MONTH:
			return zh ? year + "年" + (index + 1) + "月" : year + "-" + pad(index + 1);
		case TWO_MONTHS:
			return zh ? year + "年" + (index * 2 + 1) + "-" + (index * 2 + 2) + "月"
					: year + "-" + pad(index * 2 + 1) + "~" + pad(index * 2 + 2);
		case QUARTER:
			return zh ? year + "年第" + (index + 1) + "季度" : year + " Q" + (index + 1);
		case HALF_YEAR:
			return zh ? year + (index == 0 ? "年上半年" : "年下半年") : year + " H" + (index + 1);
		case YEAR:
			return zh ? year + "年" : String.valueOf(year);
		default:
			// Only WEEK reaches here, since getSinglePeriod throws in countInYear for other types
			// before naming; week numbers are padded to two digits, as in 2024 W05.
			return zh ? year + "年第" + (index + 1) + "周" : year + " W" + pad(index + 1);
		}
	}

	private static String pad(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}

/*
 * Checks DateUtil's conversions between dates and text, both by pattern constants and by type
 * names with a locale, and its split of a date-time into a day number and a time-of-day number
 * that combine back into one instant.
 */
package com.selnotix.kmss.util;

import static org.junit.Assert.assertEquals;

import com.selnotix.kmss.common.exception.KmssRuntimeException;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateUtilTest {

	/**
	 * Builds a local date with no milliseconds: clear() drops the current time's fields, and m is
	 * 1-based, so 3 means March.
	 */
	private static Date date(int y, int m, int d, int h, int min, int s) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(y, m - 1, d, h, min, s);
		return cal.getTime();
	}

	@Test
	public void typesAndPatternsFormatAndParseBack() {
		Date d = date(2021, 3, 5, 14, 7, 0);
		assertEquals("2021-03-05", DateUtil.convertDateToString(d, DateUtil.PATTERN_DATE));
		assertEquals("2021-03-05 14:07", DateUtil.convertDateToString(d, "datetime", Locale.CHINA));
		assertEquals("14:07", DateUtil.convertDateToString(d, "time", Locale.CHINA));
		assertEquals(d, DateUtil.convertStringToDate("2021-03-05 14:07", DateUtil.PATTERN_DATETIME));
		assertEquals(date(2021, 3, 5, 0, 0, 0),
				DateUtil.convertStringToDate("2021-03-05", "date", Locale.CHINA));
		// Empty text parses to null instead of throwing.
		assertEquals(null, DateUtil.convertStringToDate("", DateUtil.PATTERN_DATE));
	}

	@Test(expected = KmssRuntimeException.class)
	public void textOutsideThePatternIsRefused() {
		// Month 13 and day 45 lie outside the pattern, so the parse must fail with
		// KmssRuntimeException.
		DateUtil.convertStringToDate("2021-13-45", DateUtil.PATTERN_DATE);
	}

	@Test
	public void dateAndTimeNumbersRecombine() {
		Date day = date(2020, 2, 29, 0, 0, 0);
		Date time = date(1999, 1, 1, 9, 30, 15);
		// The day comes from the first date and the time of day from the second: 2020-02-29 23:59
		// with 09:30:15 gives 2020-02-29 09:30:15.
		long number = DateUtil.getDateTimeNumber(date(2020, 2, 29, 23, 59, 0), time);
		assertEquals(date(2020, 2, 29, 9, 30, 15).getTime(), number);
		assertEquals(day, new Date(DateUtil.getDateNumber(date(2020, 2, 29, 18, 0, 0))));
		assertEquals(DateUtil.getTimeNubmer(time),
				DateUtil.getTimeNubmer(DateUtil.getTimeByNubmer(DateUtil.getTimeNubmer(time))));
	}
}

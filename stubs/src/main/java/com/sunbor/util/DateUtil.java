package com.sunbor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stands in for the sunbor tag library's date helper: formats and parses dates by a pattern.
 */
public class DateUtil {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	public static String convertDateToString(Date date) {
		return convertDateToString(DEFAULT_PATTERN, date);
	}

	public static String convertDateToString(String pattern, Date date) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** Parses text by the pattern; null or blank text gives null. */
	public static Date convertStringToDate(String pattern, String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return new SimpleDateFormat(pattern).parse(text.trim());
	}
}

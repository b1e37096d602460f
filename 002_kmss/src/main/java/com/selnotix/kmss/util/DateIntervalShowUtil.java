package com.selnotix.kmss.util;

import java.util.Date;
import java.util.Locale;

/**
 * A recent time shown as the time passed since, e.g. "5 minutes ago", with the patterns of the
 * date.interval.* resource keys; times more than ten days back are shown as a date.
 */
public class DateIntervalShowUtil {

	private static final long MINUTE = 60 * 1000L;

	private static final long HOUR = 60 * MINUTE;

	private static final long DAY = 24 * HOUR;

	public static String convertDateToString(Date date, Locale locale) {
		if (date == null) {
			return null;
		}
		long interval = System.currentTimeMillis() - date.getTime();
		if (interval < 0 || interval > 10 * DAY) {
			return DateUtil.convertDateToString(date, "date", locale);
		}
		if (interval < MINUTE) {
			return ResourceUtil.getString("date.interval.justNow", null, locale);
		}
		if (interval < HOUR) {
			return ResourceUtil.getString("date.interval.minutes", null, locale, interval / MINUTE);
		}
		if (interval < DAY) {
			return ResourceUtil.getString("date.interval.hours", null, locale, interval / HOUR);
		}
		return ResourceUtil.getString("date.interval.days", null, locale, interval / DAY);
	}
}

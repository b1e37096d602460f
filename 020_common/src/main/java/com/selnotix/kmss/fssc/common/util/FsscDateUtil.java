/*
 * Does date arithmetic with Calendar in the default time zone: offsets move the day-of-month
 * field, and day differences compare both dates moved to noon.
 */
package com.selnotix.kmss.fssc.common.util;

import com.selnotix.kmss.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算
 */
public class FsscDateUtil {

	/**
	 * days天之后的日期，格式 yyyy-MM-dd
	 */
	public static String getAfterDate(Date date, int days) {
		return DateUtil.convertDateToString(addDays(date, days), DateUtil.PATTERN_DATE);
	}

	/**
	 * days天之前的日期
	 */
	public static Date getBeforeDate(Date date, int days) {
		return addDays(date, -days);
	}

	/**
	 * 第一个日期比第二个日期晚的天数（按日计，不计时间；早则为负）
	 */
	public static long dayDiff(Date date1, Date date2) {
		return Math.round((truncate(date1).getTime() - truncate(date2).getTime()) / (24.0 * 60 * 60 * 1000));
	}

	private static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	private static Date truncate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Noon instead of midnight lets rounding absorb a 23- or 25-hour day: an evening and a
		// morning two days earlier both become noon and give 2.
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}

package com.selnotix.kmss.kms.log.part;

import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The application logs are split into one table per month, kms_log_app_mon_yyyyMM. These methods
 * give the month suffixes of dates and of time ranges.
 */
public class KmsLogPartition {

	/**
	 * The month of the date as yyyyMM; the current month for null.
	 */
	public static String getYearMonth(Date date) {
		return new SimpleDateFormat("yyyyMM")
				.format(date == null ? new Date() : date);
	}

	/**
	 * The months from startTime to endTime, oldest first, joined with ";" (a single month when
	 * both lie in the same one).
	 */
	public static String getYearMonth(Date endTime, Date startTime) {
		StringBuilder sb = new StringBuilder();
		for (String month : getYearMonthList(startTime, endTime)) {
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(month);
		}
		return sb.toString();
	}

	/**
	 * The first moment of the date's month.
	 */
	public static Calendar getFirstDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * The months from startTime to endTime as yyyyMM, oldest first; empty when a date is missing
	 * or the end lies before the start.
	 */
	public static List<String> getYearMonthList(Date startTime, Date endTime) {
		List<String> months = new ArrayList<String>();
		if (startTime == null || endTime == null || endTime.before(startTime)) {
			return months;
		}
		Calendar calendar = getFirstDay(startTime);
		while (!calendar.getTime().after(endTime)) {
			months.add(getYearMonth(calendar.getTime()));
			calendar.add(Calendar.MONTH, 1);
		}
		return months;
	}

	/**
	 * As getYearMonthList(startTime, endTime); with onlyBuilt, only the months whose table has
	 * been built, so that each can be queried.
	 */
	public static List<String> getYearMonthList(Date startTime, Date endTime,
			boolean onlyBuilt) throws Exception {
		List<String> months = getYearMonthList(startTime, endTime);
		if (onlyBuilt) {
			IKmsLogAppService service = (IKmsLogAppService) SpringBeanUtil
					.getBean("kmsLogAppService");
			List<String> built = new ArrayList<String>();
			for (String month : months) {
				if (!service.checkIsNotBuild(month)) {
					built.add(month);
				}
			}
			months = built;
		}
		return months;
	}
}

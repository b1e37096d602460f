/*
 * Static date helpers used as formula functions. They shift the current moment, join separate date
 * and time values, measure gaps, and format or split dates. Working-day, man-hour and leave
 * figures come from the "sysTimeCountService" Spring bean, which is looked up on every call. No
 * state is shared between calls, and results depend on the default clock and time zone.
 */
package com.selnotix.kmss.sys.formula.provider.function;

import com.selnotix.kmss.sys.formula.exception.EvalException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.time.interfaces.ISysTimeCountService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间类的公式设置
 * 
 */
public class DateTimeFunction {

	public static Date getNow() {
		return new Date();
	}

	public static Date getTomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/**
	 * Adds years, then months, then days. Arguments unbox, so none may be null.
	 */
	public static Date getUpdateYMDByNow(Integer y, Integer m, Integer d) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, y);
		c.add(Calendar.MONTH, m);
		c.add(Calendar.DAY_OF_MONTH, d);
		return c.getTime();
	}

	public static Date getUpdateHMSByNow(Integer h, Integer m, Integer s) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR, h);
		c.add(Calendar.MINUTE, m);
		c.add(Calendar.SECOND, s);
		return c.getTime();
	}

	/**
	 * Returns d1 minus d2 in milliseconds. A null date counts as 0.
	 */
	public static long getTimeDistance(Date d1, Date d2) {
		long l1 = d1 == null ? 0 : d1.getTime();
		long l2 = d2 == null ? 0 : d2.getTime();
		return l1 - l2;
	}

	/**
	 * The yyyy-MM-dd round trip drops the time of day. The count is inclusive: the 1st to the 3rd
	 * gives 2 + 1 = 3. A null date gives 0.
	 */
	public static long getDayDistance(Date d1, Date d2) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long l1 = d1 == null ? 0 : format.parse(format.format(d1)).getTime();
		long l2 = d2 == null ? 0 : format.parse(format.format(d2)).getTime();
		long day = 0;
		if (l1 == 0 && l2 == 0) {
			day = 0;
		} else if (l1 == 0 || l2 == 0) {
			day = 0;
		} else {
			day = (l2 - l1) / 24 / 60 / 60 / 1000 + 1;
		}
		return day;
	}

	/**
	 * A Number is read as epoch milliseconds. A string is trimmed and parsed with pattern, and a
	 * blank string gives null.
	 */
	private static Date toTime(Object obj, String pattern) {
		if (obj == null) {
			return null;
		} else if (obj instanceof Date) {
			return (Date) obj;
		} else if (obj instanceof Number) {
			return new Date(((Number) obj).longValue());
		}
		String s = obj.toString().trim();
		if (s.length() == 0) {
			return null;
		}
		return DateUtil.convertStringToDate(s, pattern);
	}

	public static Date buildTime(Object date, Object time) {
		return buildTime(date, null, time, null);
	}

	/**
	 * Patterns default to yyyy-MM-dd and HH:mm. If either part is missing the result is null.
	 */
	public static Date buildTime(Object date, String dateP, Object time, String timeP) {
		Date d = toTime(date, dateP == null ? "yyyy-MM-dd" : dateP);
		Date t = toTime(time, timeP == null ? "HH:mm" : timeP);
		if (d != null && t != null) {
			return new Date(DateUtil.getDateTimeNumber(d, t));
		}
		return null;
	}

	public static Date[] buildTime(Object[] dates, Object[] times) {
		return buildTime(dates, null, times, null);
	}

	/**
	 * Pairs dates[i] with times[i]. Null arrays or unequal lengths give null.
	 */
	public static Date[] buildTime(Object[] dates, String dateP, Object[] times, String timeP) {
		if (dates == null || times == null) {
			return null;
		}
		if (dates.length != times.length) {
			return null; // 错误
		}
		Date[] result = new Date[dates.length];
		for (int i = 0; i < dates.length; i++) {
			result[i] = buildTime(dates[i], dateP, times[i], timeP);
		}
		return result;
	}

	/**
	 * With no element, this falls back to the inclusive calendar-day count. Otherwise a null date
	 * or a missing bean gives 0.
	 */
	public static long getManHoursDayDistance(SysOrgElement element, Date sDate, Date eDate) throws Exception {
		if (element == null) {
			return getDayDistance(sDate, eDate);
		}
		Long start = sDate == null ? 0 : sDate.getTime();
		Long end = eDate == null ? 0 : eDate.getTime();
		long day = 0;
		if (start == 0 && end == 0) {
			day = 0;
		} else if (start == 0 || end == 0) {
			day = 0;
		} else {
			ISysTimeCountService sysTimeCountService = (ISysTimeCountService) SpringBeanUtil.getBean("sysTimeCountService");
			if (sysTimeCountService != null) {
				day = sysTimeCountService.getWorkingDays(element, start,
						end);
			}
		}
		return day;
	}

	public static double getManHoursHourDistance(SysOrgElement element,
			Date sDate, Date eDate, String type) throws Exception {
		if (!StringUtil.isNull(type)) {
			if ("time".equals(type) || "date".equals(type)
					|| "datetime".equals(type)) {
				boolean isTime = false;
				// A year of 70 (1970) marks a time-only value. Both ends are moved onto today, and
				// isTime then prevents the extra day for "date".
				if (sDate != null && sDate.getYear() == 70) {
					String dateStr = DateUtil.convertDateToString(new Date(),
							DateUtil.PATTERN_DATE);
					Date date = DateUtil.convertStringToDate(dateStr,
							DateUtil.PATTERN_DATE);
					sDate = new Date(DateUtil.getTimeNubmer(sDate)
							+ date.getTime());
					eDate = new Date(DateUtil.getTimeNubmer(eDate)
							+ date.getTime());
					isTime = true;
				}
				Long start = sDate == null ? 0 : sDate.getTime();
				Long end = eDate == null ? 0 : eDate.getTime();
				long day = 0;
				if (start == 0 && end == 0) {
					day = 0;
				} else if (start == 0 || end == 0) {
					day = 0;
				} else {
					if (DateUtil.getTimeNubmer(eDate) == 0
							&& DateUtil.getTimeNubmer(sDate) == 0
							&& !isTime
							&& "date".equals(type)) {
						// 日期类型且时分秒均为0时，结束时间加一天，使结束日期当天也计入
						end += 24 * 3600 * 1000;
					}
					ISysTimeCountService sysTimeCountService = (ISysTimeCountService) SpringBeanUtil.getBean("sysTimeCountService");
					if (sysTimeCountService != null) {
						day = sysTimeCountService.getManHour(element,
								start, end);
					}
				}
				// The service result, in milliseconds, is converted to hours and rounded to two
				// decimals, so 5400000 gives 1.5.
				double d = day / (60 * 60 * 1000.0);
				DecimalFormat df = new DecimalFormat("#.00");
				return Double.parseDouble(df.format(d));
			}
		}
		// Blank or unknown types throw.
		throw new EvalException(null);
	}

	/* 获取人力假用户剩余可用时长 */
	public static double getUserLeaveAmount(SysOrgElement element, String fdLeaveType) throws Exception {
		ISysTimeCountService sysTimeCountService = (ISysTimeCountService) SpringBeanUtil.getBean("sysTimeCountService");
		double data = sysTimeCountService.getUserLeaveAmount(element, fdLeaveType);

		DecimalFormat df = new DecimalFormat("#.000");
		return Double.parseDouble(df.format(data));
	}

	/**
	 * 根据当前时间，计算第day天的时间，例如，根据现在是2013年1月1号17:34，计算第2天的时间，通过对应的参数传入20:0:0，则计算得到2013年1月3号20:00
	 * 
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public static Date getOneDayTimeByNow(Integer day, Integer hour,
			Integer minute, Integer second) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		return c.getTime();
	}

	/**
	 * 根据当前时间，计算第weeks周的，第week天的时间，例如，根据现在是2014年6月17日(周二)，[weeks]传入0，[week]传入5，时间分别传0,0,0，则将计算出2014年06月20日(周五)
	 * 如果[weeks]传入1，[week]传入1，则将计算2014年06月23日(周一)
	 * @param weeks
	 * @param week
	 * @param hours
	 * @param minutes
	 * @param seconds
	 * @return
	 */
	public static Date getOneWeekTimeByNow(Integer weeks, Integer week,
			Integer hours, Integer minutes, Integer seconds) {
		Calendar c = Calendar.getInstance();
		// Sunday maps to 0 and Saturday to 6. On a Tuesday, weeks=0 and week=0 shift by -2 days,
		// to the Sunday just past.
		int dayWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		c.add(Calendar.DAY_OF_MONTH, 7 * weeks + week - dayWeek);
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, seconds);
		return c.getTime();
	}

	/**
	 * 根据当前的时间，计算第一个参数的月份后的时间
	 * 
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public static Date getOneMonthTimeByNow(Integer month, Integer day,
			Integer hour, Integer minute, Integer second) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, month);
		int actualMaximum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamps the day to the month's length, so 31 becomes the 30th instead of rolling over.
		if (day > actualMaximum) {
			day = actualMaximum;
		}
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		return c.getTime();
	}
	
	/**
	 * 根据指定的format格式输出时间
	 */
	public static String getSpecifyFormatDate(String pattern,Date date){
		String formatDate = null;
		if(StringUtil.isNull(pattern)||date==null){
			return formatDate;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		formatDate = sdf.format(date);
		return formatDate;
	}

	/**
	 * 取指定日期年份
	 * @param date
	 * @return String
	 */
	public static String getYear(Date date){  
		String reYear = null;
		if(date==null){
			return reYear;
		}
	    int year;  
	    Calendar ca = Calendar.getInstance();  
	    ca.setTime(date);  
	    year = ca.get(Calendar.YEAR)  ;  
	    reYear = String.valueOf(year);
	    return reYear;  
	}  
	  
	/**
	 * 取指定日期月份 
	 * @param date
	 * @return
	 */
	public static String getMonth(Date date){  
		String reMonth = null;
		if(date==null){
			return reMonth;
		}
	    int month;  
	    Calendar ca = Calendar.getInstance();  
	    ca.setTime(date);  
	    // MONTH is zero-based and the result is not zero-padded, so January gives "1".
	    month = (ca.get(Calendar.MONTH)+1) ;  
	    reMonth = String.valueOf(month);
	    return reMonth;  
	}
	
	/**
	 * 计算两个日期相差年数  开始日期（sDate）和结束日期（eDate）
	 * @param sDate
	 * @return
	 */
	public static Long getYearDateDiff(Date sDate, Date eDate) {  
	    if (sDate == null || eDate == null) {  
	        return null;  
	    }  
	    Calendar calBegin = Calendar.getInstance();  
	    Calendar calEnd = Calendar.getInstance();  
	    calBegin.setTime(sDate);  
	    calEnd.setTime(eDate);  
	    // Only the year fields are compared, so December 31 to January 1 of the next year gives 1.
	    long yDiff = calEnd.get(Calendar.YEAR) - calBegin.get(Calendar.YEAR);  
	    return yDiff;  
	}
	
	/**
	 * 计算两个日期相差月数  开始日期（sDate）和结束日期（eDate）
	 * @param sDate
	 * @param eDate
	 * @return
	 */
	public static Long getMonthDateDiff(Date sDate, Date eDate) {  
	    if (sDate == null || eDate == null) {  
	        return null;  
	    }  
	    Calendar start = Calendar.getInstance();  
	    Calendar end = Calendar.getInstance();  
	    start.setTime(sDate);  
	    end.setTime(eDate);  
	    // The day is ignored: November (10) to the next February (1) gives (1 - 10) + 12 = 3.
	    long result = end.get(Calendar.MONTH) - start.get(Calendar.MONTH);  
	    long month = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12;  
	    long mDiff = month + result;  
	    return mDiff;  
	}  
	
	
	
	
}

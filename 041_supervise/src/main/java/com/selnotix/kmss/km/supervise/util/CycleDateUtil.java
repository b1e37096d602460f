/*
 * Computes cycle end dates for periodic feedback and encodes them as period ids. Cycle type
 * strings 1 to 5 mean week, two weeks, month, quarter and year. The next and previous methods
 * dispatch on these types to the private end-of-week, end-of-month and end-of-year helpers, and
 * getBackdays walks those ends from a start date to an end date. getPeriodId and getBackDate
 * convert a cycle end to and from a string id.
 */
package com.selnotix.kmss.km.supervise.util;

import com.selnotix.kmss.sys.agenda.model.SysAgendaBaseConfig;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CycleDateUtil {

	/**
	 * 获取日期所在月的最后一天
	 *
	 * @return
	 * @throws Exception
	 */
	private static Calendar getLastDayOfMonth(Date date) throws Exception {
		// Only the day of month changes, so the time of day from date is kept; for February of a
		// leap year getActualMaximum gives 29.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, lastDay);
		return cal;
	}
	
	
	/**
	 * 获取最佳工作周期(周5)
	 * 
	 * @param date
	 * @return
	 */
	private static Calendar getWorkLastDay(Date date){
		Calendar calendar = Calendar.getInstance();//日历对象
        calendar.setTime(date);
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天
		// Sunday is DAY_OF_WEEK 1. Stepping back to Saturday keeps it in the Monday-based week
		// that ends on it, so a Sunday maps to the Friday two days before.
		if (1 == dayWeek) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);//减一天，变为周六
        }
        
        calendar.setFirstDayOfWeek(2);// 设置一个星期的第一天，按中国的习惯一个星期的第一天是星期一
        // 获得当前日期是一个星期的周几
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
        int first = calendar.getFirstDayOfWeek();
        // With Monday (2) as the first day, adding 2 - day + 4 lands on Friday: Wednesday (4)
        // moves +2, Monday (2) moves +4, Saturday (7) moves -1.
        calendar.add(Calendar.DAY_OF_WEEK, first - day + 4);
        return calendar;
	}
	
	/**
	 * 获取最佳周期
	 * 
	 * @param date
	 * @param isWork true 工作日；false 周的最后一天
	 * @return
	 * @throws Exception
	 */
	private static Calendar getLastDayOfWeek(Date date,boolean isWork) throws Exception{
		
		if(isWork){//工作日
			return getWorkLastDay(date);
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		//获取周期开始日
		SysAgendaBaseConfig config = new SysAgendaBaseConfig();
		String startDay = config.getCalendarWeekStartDate();
		// With no configured start day, 1 (Sunday) is used.
		if(StringUtil.isNull(startDay)){
			startDay = "1";//默认周日
		}
		int weekStartDay = Integer.parseInt(startDay);
		
		cal.setFirstDayOfWeek(weekStartDay);
		// For a Sunday start this sets DAY_OF_WEEK to 7, the Saturday of the week holding date;
		// time of day is kept.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
		
		return cal;
	}
	
	/**
	 * 获取年度的最后一天
	 * 
	 * @return
	 * @throws Exception
	 */
	private static Calendar getLastDayOfYear(int year) throws Exception {
		Calendar calendar = Calendar.getInstance();
		// clear() resets every field, so the calendar sits at January 1, midnight, of the set
		// year; rolling DAY_OF_YEAR back by one wraps within that year to December 31.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.roll(Calendar.DAY_OF_YEAR, -1);
		return calendar;
	}
	
	
	/**
	 * 获取下一个最近的工作周期
	 * 
	 * @param fdType
	 *            周期类型
	 * @param startTime
	 *            当前时间
	 * @return
	 * @throws Exception
	 */
	public static Calendar getNextWorkCycleDate(String fdType, Date startTime)
			throws Exception {
		// In this work variant the week types end on Friday via getWorkLastDay. Any type other
		// than 1 to 5, including 0, returns null.
		Calendar date = null;
		// 周周期
		if ("1".equals(fdType)) {
			date = getLastDayOfWeek(startTime,true);
		}// 双周周期
		else if ("2".equals(fdType)) {
			date = getLastDayOfWeek(startTime,true);
			// A two-week cycle ends on the Friday of this week plus seven days.
			date.add(Calendar.DATE, 7);
		}// 月周期
		else if ("3".equals(fdType)) {
			date = getLastDayOfMonth(startTime);
		}// 季度周期
		else if ("4".equals(fdType)) {
			Calendar temp = Calendar.getInstance();
			temp.setTime(startTime);
			int currMon = temp.get(Calendar.MONTH) + 1;// 当前月份+1
			// currMon is 1-based, so quarter-end months give 0 and stay put; otherwise the
			// calendar moves forward to the quarter's last month. For example, May (5) gives 2,
			// moves one month to June, and ends on June 30. add clamps an overflowing day to the
			// target month's last day.
			int mon = currMon % 3;
			if (mon > 0) {
				temp.add(Calendar.MONTH, 3 - mon);
			}
			date = getLastDayOfMonth(temp.getTime());
		}// 年度周期
		else if ("5".equals(fdType)) {
			Calendar temp = Calendar.getInstance();
			temp.setTime(startTime);
			date = getLastDayOfYear(temp.get(Calendar.YEAR));
		}
		return date;
	}

	/**
	 * 获取下一个周期
	 * 
	 * @param fdType
	 * @param startTime
	 * @return
	 * @throws Exception
	 */
	public static Calendar getNextCycleDate(String fdType, Date startTime)
			throws Exception {
		// Same dispatch as getNextWorkCycleDate, except that week types end on the last day of the
		// configured calendar week instead of Friday.
		Calendar date = null;
		// 周周期
		if ("1".equals(fdType)) {
			date = getLastDayOfWeek(startTime,false);
		}// 双周周期
		else if ("2".equals(fdType)) {
			date = getLastDayOfWeek(startTime,false);
			date.add(Calendar.DATE, 7);
		}// 月周期
		else if ("3".equals(fdType)) {
			date = getLastDayOfMonth(startTime);
		}// 季度周期
		else if ("4".equals(fdType)) {
			Calendar temp = Calendar.getInstance();
			temp.setTime(startTime);
			int currMon = temp.get(Calendar.MONTH) + 1;// 当前月份+1
			int mon = currMon % 3;
			if (mon > 0) {
				temp.add(Calendar.MONTH, 3 - mon);
			}
			date = getLastDayOfMonth(temp.getTime());
		}// 年度周期
		else if ("5".equals(fdType)) {
			Calendar temp = Calendar.getInstance();
			temp.setTime(startTime);
			date = getLastDayOfYear(temp.get(Calendar.YEAR));
		}
		return date;
	}

	/**
	 * 获取上一个周期
	 * 
	 * @param fdType
	 * @param startTime
	 * @return
	 * @throws Exception
	 */
	public static Calendar getPrevCycleDate(String fdType, Date startTime)
			throws Exception {
		// Shifts startTime back by one cycle, then takes that cycle's end. For a quarter, May 10
		// minus three months is February 10; month 2 gives 2 % 3 = 2, so the calendar moves to
		// March and yields March 31. For a month, March 31 minus one month clamps into February
		// and yields February's last day.
		Calendar date = null;
		// 周周期
		if ("1".equals(fdType)) {
			Calendar temp = Calendar.getInstance();
			temp.setTime(startTime);
			temp.add(Calendar.DAY_OF_MONTH, -7);
			date = getLastDayOfWeek(temp.getTime(),false);
		}// 双周周期
		else if ("2".equals(fdType)) {
			Calendar temp = Calendar.getInstance();
			temp.setTime(startTime);
			temp.add(Calendar.DAY_OF_MONTH, -14);
			date = getLastDayOfWeek(temp.getTime(),false);
			// Goes back two weeks, then applies the same plus-seven step as the next-cycle
			// two-week case.
			date.add(Calendar.DATE, 7);
		}// 月周期
		else if ("3".equals(fdType)) {

			Calendar temp = Calendar.getInstance();
			temp.setTime(startTime);
			temp.add(Calendar.MONTH, -1);
			date = getLastDayOfMonth(temp.getTime());
		}// 季度周期
		else if ("4".equals(fdType)) {
			Calendar temp = Calendar.getInstance();
			temp.setTime(startTime);
			temp.add(Calendar.MONTH, -3);

			int currMon = temp.get(Calendar.MONTH) + 1;// 当前月份+1
			int mon = currMon % 3;
			if (mon > 0) {
				temp.add(Calendar.MONTH, 3 - mon);
			}
			date = getLastDayOfMonth(temp.getTime());
		}// 年度周期
		else if ("5".equals(fdType)) {
			Calendar temp = Calendar.getInstance();
			temp.setTime(startTime);
			temp.add(Calendar.YEAR, -1);
			date = getLastDayOfYear(temp.get(Calendar.YEAR));
		}
		return date;
	}

	/**
	 * 获取周期id
	 *
	 * @param backType
	 * @param cal
	 * @return
	 */
	public static String getPeriodId(String backType, Calendar cal) {
		// The id is backType, then the year, then Calendar.MONTH (0-based) padded to two digits,
		// then the day of month minus one padded to two digits. For type 3 and June 30, the part
		// after the year is 0529.
		return String.valueOf(backType)
				+ String.valueOf(cal.get(Calendar.YEAR))
				+ getMonth(cal.get(Calendar.MONTH))
				+ getDay(cal.get(Calendar.DATE)-1);
	}

	public static String getMonth(int month) {
		// Pads values below 10 with one leading zero, so 5 becomes 05.
		if (month < 10) {
			return "0" + String.valueOf(month);
		}
		return String.valueOf(month);
	}

	public static String getDay(int day) {
		if (day < 10) {
			return "0" + String.valueOf(day);
		}
		return String.valueOf(day);
	}

	public static Calendar getBackDate(String fdBackPeriod) {
		// Reverses getPeriodId for a one-character type prefix: the month digits go straight into
		// the 0-based MONTH field and the day gets its 1 back, so month digits 05 and day digits
		// 29 give June 30. Hours and minutes stay those of the current time from getInstance.
		int year = Integer.parseInt(fdBackPeriod.substring(1, 5));// 年
		int month = Integer.parseInt(fdBackPeriod.substring(5, 7));// 月
		int day = Integer.parseInt(fdBackPeriod.substring(7));// 日
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, day + 1);
		return cal;
	}

	/**
	 * 获取周期集合(结束时间-开始时间)
	 * 
	 * @param startTime
	 * @param endTime
	 * @param backType
	 * @return
	 * @throws Exception
	 */
	public static List<Calendar> getBackdays(Date startTime, Date endTime,
			String backType) throws Exception {
		List<Calendar> backDays = new ArrayList<Calendar>();
		// Type 0 (no cycle) yields a single entry at endTime.
		if (!"0".equals(backType)) {
			// 开始时间
			Date oldStartTim = startTime;
			boolean flag = true;
			while (flag) {
				// Each cycle end comes from the work variant, so week types end on Fridays.
				Calendar backDay = getNextWorkCycleDate(backType, startTime);
				if (DateUtil.getDateNumber(backDay.getTime()) >= DateUtil
						.getDateNumber(endTime)) {
					// The cycle that reaches endTime, compared through DateUtil.getDateNumber, is
					// cut to endTime and ends the loop, so the list ends with endTime.
					backDay.setTime(endTime);
					flag = false;
					backDays.add(backDay);
				} else if (DateUtil.getDateNumber(backDay.getTime()) >= DateUtil
						.getDateNumber(oldStartTim)) {
					backDays.add(backDay);
				}

				Calendar tempDay = Calendar.getInstance();
				tempDay.setTime(backDay.getTime());
				// Seven days past a cycle end falls inside the next cycle, so the next call
				// returns the following end. That is next Friday for weekly, the next month's last
				// day for monthly, and the Friday two weeks on for two-week cycles.
				tempDay.add(Calendar.DATE, 7);

				startTime = tempDay.getTime();

			}

		} else {
			Calendar backDay = Calendar.getInstance();
			backDay.setTime(endTime);
			backDays.add(backDay);
			return backDays;
		}
		return backDays;
	}
	
}

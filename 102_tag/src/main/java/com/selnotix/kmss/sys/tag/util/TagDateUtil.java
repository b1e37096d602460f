/*
 * Computes period start instants: the midnight that begins the day, week, month, quarter or year
 * holding a given date, or the one before it. Each method copies the date into a fresh Calendar
 * and zeroes the time of day through clearTime. It then shifts or sets calendar fields and returns
 * a new Date, leaving the argument's instant as it was. The quarter methods rely on
 * getSeasonFirstMonth to map a month to 1, 4, 7 or 10.
 */
package com.selnotix.kmss.sys.tag.util;

import com.selnotix.kmss.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>日期助手</p>
 */
public class TagDateUtil extends DateUtil{

	/**
	 * <p>获得date字段为指定日期的0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getDate(Date date){
		// The default time zone decides where midnight falls, and the default locale decides which
		// weekday starts a week.
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);
		date=calendar.getTime();
		return date;				
	}
	
	/**
	 * <p>获得date字段为指定日数的0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getDate(Date date,int amount){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);		
		// Negative amounts go back: for 10 March and amount -3 the result is midnight on 7 March,
		// and month and year boundaries roll over.
		calendar.add(Calendar.DAY_OF_MONTH,amount);		
		date=calendar.getTime();
		return date;				
	}
	
	/**
	 * <p>获得指定日期的前一天的0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getBeforeDate(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);	
		calendar.add(Calendar.DAY_OF_MONTH,-1);		
		date=calendar.getTime();
		return date;		
	}
	
	/**
	 * <p>获得指定日期的当周第1天的0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getWeekDate(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);	
		// Setting DAY_OF_WEEK stays in the same week, so with Sunday as the first day a Thursday
		// maps back to the preceding Sunday.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		date=calendar.getTime();
		return date;		
	}
	
	/**
	 * <p>获得指定日期 前推1周当周第1天的0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getBeforeWeekDate(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);		
		calendar.add(Calendar.DAY_OF_MONTH,-7);	
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		date=calendar.getTime();
		return date;		
	}
	
	/**
	 * <p>获得指定日期当月第1天0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getMonthDate(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);		
		calendar.set(Calendar.DAY_OF_MONTH, 1);	
		date=calendar.getTime();
		return date;				
	}

	/**
	 * <p>获得指定日期前推1月指定日期当月第1天0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getBeforeMonthDate(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);		
		// add clamps the day to the shorter month: 31 March becomes the last day of February, and
		// day 1 then gives 1 February.
		calendar.add(Calendar.MONTH,-1);	
		calendar.set(Calendar.DAY_OF_MONTH, 1);	
		date=calendar.getTime();
		return date;				
	}
	
	/**
	 * <p>获得指定日期当季第1天0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getSeasonDate(Date date){
		int seasonMonth = getSeasonFirstMonth(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);
		// Calendar months count from zero, so quarter month 7 sets July. The day is set before
		// getTime recomputes, so a day like 31 does not spill into the next month.
		calendar.set(Calendar.MONTH, seasonMonth - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		date=calendar.getTime();
		return date;				
	}

	/**
	 * <p>获得指定日期前推1季当季第1天0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getBeforeSeasonDate(Date date){
		int seasonMonth = getSeasonFirstMonth(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);
		// A first-quarter date steps back a year to October: 10 February gives 1 October of the
		// previous year. Otherwise 20 May gives quarter month 4 minus 3, so 1 January.
		if (seasonMonth == 1) {
			seasonMonth = 10;
			calendar.add(Calendar.YEAR, -1);
			calendar.set(Calendar.MONTH, seasonMonth - 1);
		} else {
			seasonMonth = seasonMonth - 3;
			calendar.set(Calendar.MONTH, seasonMonth - 1);
		}
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		date=calendar.getTime();
		return date;				
	}
	
	/**
	 * <p>获得指定日期当年第一天0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getYearDate(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);
		calendar.set(Calendar.DAY_OF_MONTH, 1);	
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		date=calendar.getTime();
		return date;	
	}
	
	/**
	 * <p>获得指定日期前推1年指定日期当年第一天0秒0分0小时0点0毫秒的时间</p>
	 */
	public static Date getBeforeYearDate(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		clearTime(calendar);
		calendar.add(Calendar.YEAR,-1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);	
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		date=calendar.getTime();
		return date;	
	}
	
	/**
	 * <p>是否为指定日期所在周的第1天</p>
	 */
	public static boolean isWeekFirstDate(Date date){
		boolean isTrue=false;
		Date weekDate=getWeekDate(date);		
		// True only for a date already at midnight on the first day of its week; a later time that
		// same day compares unequal.
		if(weekDate.getTime()==date.getTime()){
			isTrue=true;			
		}
		return isTrue;		
	}	
	
	// 获取季节的第一个月
	private static int getSeasonFirstMonth(Date date) {
		// Months 1 to 3 give 1, 4 to 6 give 4, 7 to 9 give 7, and 10 to 12 give 10.
		int rtnInt = 1;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.MONTH 从0开始，转为1-12
		int month = calendar.get(Calendar.MONTH) + 1;
		if (month >= 1 && month <= 3)
			rtnInt = 1;
		if (month > 3 && month <= 6)
			rtnInt = 4;
		if (month > 6 && month <= 9)
			rtnInt = 7;
		if (month > 9 && month <= 12)
			rtnInt = 10;
		return rtnInt;
	}	
	
	private static void clearTime(Calendar calendar){
		// Clearing both hour fields and AM_PM leaves them unset, so the next computation fills
		// them, the minutes, seconds and milliseconds with zero, giving midnight.
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);		
		calendar.clear(Calendar.MINUTE);	
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.clear(Calendar.AM_PM);		
	}
}

/*
 * Computes the start and end instants of this week, last week, this month and last month, with
 * weeks running Monday to Sunday. Each start is 00:00:00.000 and each end is 23:59:59.999 of a
 * day. Every value is built from the current time taken from one of the two private helpers, after
 * which the date fields are moved. The last-week values are the this-week values shifted back
 * seven days, and the last-month start is this month's start shifted back one month. main prints
 * all eight values with milliseconds for a manual check.
 */
package com.selnotix.kmss.km.collaborate.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算
 * 算本周时间有两种方式：
 * 第一种：本周开始时间为星期一，本周结束时间为星期天
 * 第二种：本周开始时间为星期天，本周结束时间为周六
 * 本工具类采用第一种方法。
 */
public class DateCommonUtils {

    /**
     * 【本周-开始时间】
     *
     * @return java.util.Date
     **/
    public static Date getThisWeekBeginDate() {
        Calendar calendar = DateCommonUtils.getThisDateBeginTime();
        // The first day of the week must be set before DAY_OF_WEEK, so that the day is resolved
        // inside a Monday-based week. On a Sunday this gives the Monday six days earlier, not the
        // following one.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTime();
    }

    /**
     * 【本周-结束时间】
     *
     * @return java.util.Date
     **/
    public static Date getThisWeekEndDate() {
        Calendar calendar = DateCommonUtils.getThisDateEndTime();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Calendar.MONDAY is 2, so the value set is 8, six days past the week's first day.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 6);
        return calendar.getTime();
    }

    /**
     * 【上周-开始时间】
     *
     * @return java.util.Date
     **/
    public static Date getLastWeekBeginDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getThisWeekBeginDate());
        // The lenient calendar turns a day below 1 into a day of the previous month. A Monday on
        // the 3rd becomes day -4, which is the 27th when the month before has 31 days.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);
        return calendar.getTime();
    }

    /**
     * 【上周-结束时间】
     *
     * @return java.util.Date
     **/
    public static Date getLastWeekEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getThisWeekEndDate());
        // The same seven-day shift is applied to this week's end, and the 23:59:59.999 time is
        // kept.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);
        return calendar.getTime();
    }

    /**
     * 【本月-开始时间】
     *
     * @return java.util.Date
     **/
    public static Date getThisMonthBeginDate() {
        Calendar calendar = DateCommonUtils.getThisDateBeginTime();
        // The helper has already cleared the time, so only the day of the month needs resetting.
        calendar.set(Calendar.DATE, 1);
        return calendar.getTime();
    }

    /**
     * 【本月-结束时间】
     *
     * @return java.util.Date
     **/
    public static Date getThisMonthEndDate() {
        Calendar calendar = DateCommonUtils.getThisDateEndTime();
        // Moving to the first of next month and stepping back one day gives the last day for any
        // month length. On 31 January, adding a month gives 28 or 29 February, setting day 1 gives
        // 1 February, and minus one day gives 31 January at 23:59:59.999.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /**
     * 【上月-开始时间】
     *
     * @return java.util.Date
     **/
    public static Date getLastMonthBeginDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getThisMonthBeginDate());
        // The start is already on day 1, which every month has, so subtracting a month lands on
        // the first of the previous month; for example, 1 March becomes 1 February.
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }

    /**
     * 【上月-结束时间】
     *
     * @return java.util.Date
     **/
    public static Date getLastMonthEndDate() {
        Calendar calendar = DateCommonUtils.getThisDateEndTime();
        // Day 1 of this month minus one day is the last day of the previous month, with the
        // end-of-day time kept.
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /**
     * 【获取当天的开始时间】
     *
     * @return java.util.Calendar
     **/
    private static Calendar getThisDateBeginTime() {
        // Calendar.getInstance() returns a new Calendar on each call, so callers can change the
        // returned value freely.
        Calendar calendar = Calendar.getInstance();
        //HOUR_OF_DAY 指示一天中的小时。
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        //MINUTE 指示一小时中的分钟。
        calendar.set(Calendar.MINUTE, 0);
        //SECOND 指示一分钟中的秒。
        calendar.set(Calendar.SECOND, 0);
        //MILLISECOND 指示一秒中的毫秒。
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 【获取当天的结束时间】
     *
     * @return java.util.Calendar
     **/
    private static Calendar getThisDateEndTime() {
        // The fields are set to the last millisecond of the day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        //HOUR_OF_DAY 指示一天中的小时。
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        //MINUTE 指示一小时中的分钟。
        calendar.set(Calendar.MINUTE, 59);
        //SECOND 指示一分钟中的秒。
        calendar.set(Calendar.SECOND, 59);
        //MILLISECOND 指示一秒中的毫秒。
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    public static void main(String[] args) {
        // The millisecond pattern makes the .000 and .999 boundaries of each value visible.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        System.out.println("本周第一天：:" + df.format(DateCommonUtils.getThisWeekBeginDate()));
        System.out.println("本周最后一天：:" + df.format(DateCommonUtils.getThisWeekEndDate()));
        System.out.println("上周第一天：:" + df.format(DateCommonUtils.getLastWeekBeginDate()));
        System.out.println("上周最后一天：:" + df.format(DateCommonUtils.getLastWeekEndDate()));
        System.out.println("本月第一天：:" + df.format(DateCommonUtils.getThisMonthBeginDate()));
        System.out.println("本月最后一天：:" + df.format(DateCommonUtils.getThisMonthEndDate()));
        System.out.println("上月第一天：:" + df.format(DateCommonUtils.getLastMonthBeginDate()));
        System.out.println("上月最后一天：:" + df.format(DateCommonUtils.getLastMonthEndDate()));
    }


}

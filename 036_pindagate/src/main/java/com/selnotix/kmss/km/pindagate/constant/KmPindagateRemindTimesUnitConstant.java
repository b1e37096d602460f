/*
 * Integer codes for reminder-time units, numbered 1 to 3 from the smallest unit to the largest.
 */
package com.selnotix.kmss.km.pindagate.constant;

public interface KmPindagateRemindTimesUnitConstant {

    /**
     * 分钟
     */
    public static final int CALENDAR_REMIND_UNIT_MINUTE = 1;

    /**
     * 小时
     */
    public static final int CALENDAR_REMIND_UNIT_HOUR = 2;

    /**
     * 天
     */
    public static final int CALENDAR_REMIND_UNIT_DAY = 3;

}

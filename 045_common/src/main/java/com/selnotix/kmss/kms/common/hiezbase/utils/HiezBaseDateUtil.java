package com.selnotix.kmss.kms.common.hiezbase.utils;

import com.selnotix.kmss.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * 海乂知 时间范围: the bounds of the portlet time filters as "yyyy-MM-dd HH:mm:ss" text.
 */
public class HiezBaseDateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The start of the calendar field's period that lies amount periods from now, e.g.
     * (Calendar.MONTH, -3) on 2020-05-20 gives "2020-02-01 00:00:00".
     */
    public static String getStart(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return DateUtil.convertDateToString(DateUtils.truncate(calendar.getTime(), field), PATTERN);
    }

    /**
     * 当前时间
     */
    public static String getEnd() {
        return DateUtil.convertDateToString(new Date(), PATTERN);
    }
}

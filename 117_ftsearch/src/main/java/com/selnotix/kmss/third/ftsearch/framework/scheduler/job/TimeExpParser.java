/*
 * Validates a "|"-separated schedule expression of three fields (date, hour, minute) or four
 * (month, date, hour, minute), then reads fields by position and derives the cycle type.
 * getInstance parses at once and throws ParseException on a bad expression, so the getters only
 * see validated fields.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

import com.selnotix.kmss.third.ftsearch.utils.StringUtils;

import java.text.ParseException;

public class TimeExpParser {

    public static final String TimeType_Yearly      = "Yearly";
    public static final String TimeType_Monthly     = "Monthly";
    public static final String TimeType_Daily       = "Daily";
    public static final String TimeType_Hourly      = "Hourly";
    public static final String TimeType_Immediately = "Immediately";

    /**
     * This is a regular expression because String.split takes one; an unescaped "|" would split
     * between every character. Changing it with setSeparator affects only a later ParseTimeExp
     * call.
     */
    private String separator = "\\|";

    private String timeExp;
    private String[] timeSec;

    public void setTimeExp(String timeExp) {
        this.timeExp = timeExp;
    }

    /**
     * 创建对象并解析时间表达式，如果解析失败，抛出解析异常
     * 
     * @param timeExp 时间格式 mon|date|hour|min 或 date|hour|min
     * @return 时间格式化对象
     * @throws ParseException 解析失败时抛出
     */
    public static TimeExpParser getInstance(String timeExp) throws ParseException {
        TimeExpParser tep = new TimeExpParser();
        tep.setTimeExp(timeExp);
        tep.ParseTimeExp();
        return tep;
    }

    /**
     * 获取任务时间表达式的任务执行周期类型
     */
    public static String getCycleTypeOfTimeExp(String timeExp) throws ParseException {
        TimeExpParser tep = getInstance(timeExp);
        return tep.getTimeType();
    }

    private TimeExpParser() {
    }

    /**
     * 解析时间表达式,调整为未配置参数，按照*处理
     *
     * @throws ParseException
     */
    public void ParseTimeExp() throws ParseException {
        timeSec = timeExp.split(separator);
        boolean bOK = true;

        // The checks are chained with && so the field reads below are skipped once the length is
        // wrong, which avoids index errors. Leading fields may be "*" but the minute must be an
        // integer: "*|2|30" passes and "*|2|*" fails.
        bOK = bOK && (timeSec.length == 3 || timeSec.length == 4);
        bOK = bOK && (timeSec[0].equals("*") || StringUtils.isInt(timeSec[0]));
        bOK = bOK && (timeSec[1].equals("*") || StringUtils.isInt(timeSec[1]));

        if (timeSec.length == 3)
            bOK = bOK && StringUtils.isInt(timeSec[2]);
        else {
            bOK = bOK && (timeSec[2].equals("*") || StringUtils.isInt(timeSec[2]));
            bOK = bOK && StringUtils.isInt(timeSec[3]);
        }

        if (!bOK) {
            throw new ParseException("", 0);
        }
    }

    /**
     * 获取月时间
     */
    public String getMonthly() {
        return timeSec.length == 3 ? "*" : timeSec[0];
    }

    public String getDaily() {
        return timeSec.length == 3 ? timeSec[0] : timeSec[1];
    }

    public String getHourly() {
        return timeSec.length == 3 ? timeSec[1] : timeSec[2];
    }

    public String getMinutely() {
        return timeSec.length == 3 ? timeSec[2] : timeSec[3];
    }

    /**
     * Four fields always mean Yearly. Otherwise a set date gives Monthly ("10|*|0"), a set hour
     * gives Daily ("*|2|30"), and "*|*|30" gives Hourly.
     */
    public String getTimeType() {
        if (timeSec.length == 4)
            return TimeType_Yearly;
        if (!timeSec[0].equals("*"))
            return TimeType_Monthly;
        if (!timeSec[1].equals("*"))
            return TimeType_Daily;

        return TimeType_Hourly;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }
}

/*
 * Tells where a date falls within a day for hourly jobs: the first hour, the last hour or in
 * between.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

import java.util.Calendar;
import java.util.Date;

public class JobCycleParser {

    public static final int Cycle_Phase_None   = 0;
    public static final int Cycle_Phase_Begin  = 1;
    public static final int Cycle_Phase_Middle = 2;
    public static final int Cycle_Phase_End    = 3;

    private String timeType;
    private Date date;
    
    public static JobCycleParser getInstance(String timeType, Date date) {
        JobCycleParser inst = new JobCycleParser();
        inst.setDate(date);
        inst.setTimeType(timeType);
        
        return inst;
    }

    private JobCycleParser() {
        
    }
    
    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public void setDate(Date date) {
        this.date = date;
    }
    
    /**
     * Only the Hourly type is classified, using the default time zone: 00:30 gives hour 0 and so
     * Begin, 23:10 gives End, and any other hour gives Middle. Other types return None, and
     * timeType must be set or equals throws.
     */
    public int getCyclePhase() {
        if (timeType.equals(TimeExpParser.TimeType_Hourly)) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour+1 == 1) return Cycle_Phase_Begin;
            if (hour+ 1 == 24) return Cycle_Phase_End;
            return Cycle_Phase_Middle;
        }
        
        return Cycle_Phase_None;
    }
}

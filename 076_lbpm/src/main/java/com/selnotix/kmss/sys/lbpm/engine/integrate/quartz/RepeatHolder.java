/*
 * Repeat settings for a scheduled job: a flag, a repeat count and an interval split into days,
 * hours and minutes. Defaults are false, 1 and zero for each interval part.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

public class RepeatHolder {

    /**
     * Boxed, so the setter can store null, unlike the primitive interval fields below; callers
     * unboxing it must guard against that.
     */
    private Boolean fdRepeat = false;

    public Boolean getFdRepeat() {
        return fdRepeat;
    }

    public void setFdRepeat(Boolean fdRepeat) {
        this.fdRepeat = fdRepeat;
    }

    private Integer fdRepeatTimes = 1;

    public Integer getFdRepeatTimes() {
        return fdRepeatTimes;
    }

    public void setFdRepeatTimes(Integer fdRepeatTimes) {
        this.fdRepeatTimes = fdRepeatTimes;
    }

    /**
     * The interval parts are kept separate and never combined here; callers do the combining.
     */
    private int fdIntervalDay = 0;

    private int fdIntervalHour = 0;

    private int fdIntervalMinute = 0;

    public int getFdIntervalDay() {
        return fdIntervalDay;
    }

    public void setFdIntervalDay(int fdIntervalDay) {
        this.fdIntervalDay = fdIntervalDay;
    }

    public int getFdIntervalHour() {
        return fdIntervalHour;
    }

    public void setFdIntervalHour(int fdIntervalHour) {
        this.fdIntervalHour = fdIntervalHour;
    }

    public int getFdIntervalMinute() {
        return fdIntervalMinute;
    }

    public void setFdIntervalMinute(int fdIntervalMinute) {
        this.fdIntervalMinute = fdIntervalMinute;
    }

}

/*
 * Holds the settings one timer event is evaluated with, passed to TimerCondition.match. The
 * definition is fixed at construction; every other value is set afterwards through its setter. The
 * rule, repeat and interval fields have no logic of their own here, and the int fields start at
 * zero until a caller sets them.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;

/***
 * <p>
 * 流程定时器参数
 * </p>
 */
public class EventParameter {

    public EventParameter(EventDefinition definition) {
        this.definition = definition;
    }

    /**
     * Has no setter, so it always stays the definition given to the constructor.
     */
    private EventDefinition definition;

    public EventDefinition getDefinition() {
        return definition;
    }

    private String event;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Null until set; TimerConditionRule.valueOf(int) yields null for codes it does not know.
     */
    private TimerConditionRule conditionRule;

    public TimerConditionRule getConditionRule() {
        return conditionRule;
    }

    public void setConditionRule(TimerConditionRule conditionRule) {
        this.conditionRule = conditionRule;
    }

    /**
     * Day, hour and minute parts of the rule are kept apart; all three are zero until set.
     */
    private int ruleDay = 0;

    public int getRuleDay() {
        return ruleDay;
    }

    public void setRuleDay(int ruleDay) {
        this.ruleDay = ruleDay;
    }

    private int ruleHour = 0;

    public int getRuleHour() {
        return ruleHour;
    }

    public void setRuleHour(int ruleHour) {
        this.ruleHour = ruleHour;
    }

    private int ruleMinute = 0;

    public int getRuleMinute() {
        return ruleMinute;
    }

    public void setRuleMinute(int ruleMinute) {
        this.ruleMinute = ruleMinute;
    }

    /**
     * Stored as a plain string; the setter parameter is named condition but writes this field.
     */
    private String conditionType;

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String condition) {
        this.conditionType = condition;
    }

    private String repeatType;

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    /**
     * Zero until set, as are the three interval parts below.
     */
    private int times = 0;

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    private int intervalDay = 0;

    public int getIntervalDay() {
        return intervalDay;
    }

    public void setIntervalDay(int intervalDay) {
        this.intervalDay = intervalDay;
    }

    private int intervalHour = 0;

    public int getIntervalHour() {
        return intervalHour;
    }

    public void setIntervalHour(int intervalHour) {
        this.intervalHour = intervalHour;
    }

    private int intervalMinute = 0;

    public int getIntervalMinute() {
        return intervalMinute;
    }

    public void setIntervalMinute(int intervalMinute) {
        this.intervalMinute = intervalMinute;
    }

}

/*
 * Holds one timeout action's reminder settings, either read from a JSON string with json-lib or
 * set field by field through the no-argument constructor and setters. Its cycle type and count
 * feed getActionCron in AutoTimeoutStrategyServiceHandle, which turns them into a cron string.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.json;

import net.sf.json.JSONObject;

public class AutoTimeoutActionJson {
    public AutoTimeoutActionJson() {
    }

    /**
     * Each key is copied only when present, so a missing key leaves its field null. A value that
     * cannot be read as a number makes the integer reads throw.
     */
    public AutoTimeoutActionJson(String actionJsonStr) throws Exception {
        JSONObject actionJson = JSONObject.fromObject(actionJsonStr);
        if (actionJson.containsKey("reminderNotice")) {
            this.reminderNotice = actionJson.getString("reminderNotice");
        }
        if (actionJson.containsKey("isRepeatReminder")) {
            this.isRepeatReminder = actionJson.getInt("isRepeatReminder");
        }
        if (actionJson.containsKey("repeatCycleCount")) {
            this.repeatCycleCount = actionJson.getInt("repeatCycleCount");
        }
        if (actionJson.containsKey("repeatCycleType")) {
            this.repeatCycleType = actionJson.getString("repeatCycleType");
        }
        if (actionJson.containsKey("timeoutRepeatCount")) {
            this.timeoutRepeatCount = actionJson.getInt("timeoutRepeatCount");
        }
    }
    /*`
     *   @reminderNotice 提醒通知人
     * */
    private String reminderNotice;
    /*`
     *   @isRepeatReminder 是否重复提醒
     * */
    private Integer isRepeatReminder;
    /*`
     *   @repeatCycleCount 重复提醒时间的次数
     * */
    private Integer repeatCycleCount;
    /*`
     *   @repeatCycleType 重复提醒周期
     * */
    private String repeatCycleType;
    /*`
     *   @timeoutRepeatCount 超期后下达收集任务的次数
     * */
    private Integer timeoutRepeatCount;


    public String getReminderNotice() {
        return reminderNotice;
    }

    public void setReminderNotice(String reminderNotice) {
        this.reminderNotice = reminderNotice;
    }

    public Integer getIsRepeatReminder() {
        return isRepeatReminder;
    }

    public void setIsRepeatReminder(Integer isRepeatReminder) {
        this.isRepeatReminder = isRepeatReminder;
    }

    /**
     * getActionCron unboxes this count in its hour and week cases, so a null throws there. A zero
     * makes the hour case, and week counts other than one, divide by zero.
     */
    public Integer getRepeatCycleCount() {
        return repeatCycleCount;
    }

    public void setRepeatCycleCount(Integer repeatCycleCount) {
        this.repeatCycleCount = repeatCycleCount;
    }

    /**
     * getActionCron builds a cron only for 时, 天, 周 or 月. Any other value gives a null cron, and a
     * null type throws at its switch.
     */
    public String getRepeatCycleType() {
        return repeatCycleType;
    }

    public void setRepeatCycleType(String repeatCycleType) {
        this.repeatCycleType = repeatCycleType;
    }

    public Integer getTimeoutRepeatCount() {
        return timeoutRepeatCount;
    }

    public void setTimeoutRepeatCount(Integer timeoutRepeatCount) {
        this.timeoutRepeatCount = timeoutRepeatCount;
    }
}

/*
 * Decides whether a scheduled automatic fill job may run now, reading its time settings from the
 * model's fdTimeCfg text through AutomaticFillTimeCfg. The quartz core service is fetched on first
 * use and cached in a static field. It removes the job's schedule when the end type is -1 or the
 * configured end has passed.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.handle;

import com.selnotix.kmss.sys.modeling.base.formDesign.json.AutomaticFillTimeCfg;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.scheduler.CronExpression;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Date;

public class AutomaticFillServiceHandle {

    private static ISysQuartzCoreService sysQuartzCoreService;

    public static ISysQuartzCoreService getSysQuartzCoreService() {
        if (sysQuartzCoreService == null) {
            sysQuartzCoreService = (ISysQuartzCoreService) SpringBeanUtil.getBean("sysQuartzCoreService");
        }
        return sysQuartzCoreService;
    }

    /**
     * Checks run in order: end type -1, then start time, then end time or run count, then weekend.
     * Only the end-type branches delete the schedule.
     */
    public static boolean doTimerJobLimit(ModelingAutomaticFill modelingAutomaticFill) throws Exception {
        AutomaticFillTimeCfg automaticFillTimeCfg = new AutomaticFillTimeCfg(modelingAutomaticFill.getFdTimeCfg());
        Integer endType = automaticFillTimeCfg.getEndType();
        Date endTimeDate = null;
        // A null end type throws NullPointerException on unboxing here; -1 deletes the schedule
        // yet still returns true.
        if (-1 == endType) {
            getSysQuartzCoreService().delete(modelingAutomaticFill, modelingAutomaticFill.getFdId());
            return true;
        }
        Date starTimeDate = automaticFillTimeCfg.getStartTime();
        Date nowDate = new Date();
        //1 判断定时任务是否结束 (包括是否到终止日期和达到执行次数上限)
        //2 判断当前是否是休息日不执行
        if (nowDate.before(starTimeDate)) {
            return false;
        }
        if (1 == endType) {
            endTimeDate = automaticFillTimeCfg.getEndTime();
            if (nowDate.after(endTimeDate)) {
                getSysQuartzCoreService().delete(modelingAutomaticFill, modelingAutomaticFill.getFdId());
                return false;
            }
        } else if (2 == endType) {
            Integer repeatCount = automaticFillTimeCfg.getRepeatCount();
            String cron = automaticFillTimeCfg.getCron();
            CronExpression cronExpression = new CronExpression(cron);
            endTimeDate = new Date(starTimeDate.getTime());
            // The end is the start stepped repeatCount + 1 times, so repeatCount 2 applies
            // getNextValidTimeAfter three times, beginning from a copy of the start time.
            for (int i = 0; i < repeatCount + 1; i++) {
                endTimeDate = cronExpression.getNextValidTimeAfter(endTimeDate);
            }
            if (nowDate.after(endTimeDate)) {
                getSysQuartzCoreService().delete(modelingAutomaticFill, modelingAutomaticFill.getFdId());
                return false;
            }
        }
        Integer nonWorkingDayWay = automaticFillTimeCfg.getNonWorkingDayWay();
        // The && unboxes nonWorkingDayWay only on Saturday or Sunday, so a null value there throws
        // only on those days.
        if (isWeekend(nowDate) && 2 == nonWorkingDayWay) {//2表示不执行
            return false;
        }

        return true;
    }

    private static boolean isWeekend(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so after the subtraction 0 and 6 mark
        // the weekend, judged in the default time zone.
        int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return (week == 6 || week == 0);
    }
}

package com.selnotix.kmss.sys.modeling.base.formDesign.handle;

import com.selnotix.kmss.sys.modeling.base.formDesign.json.AutoTimeoutActionJson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Date;

public class AutoTimeoutStrategyServiceHandle {

    private static ISysQuartzCoreService sysQuartzCoreService;

    /**
     * Looked up from Spring on first use and kept in the static field for later calls.
     */
    public static ISysQuartzCoreService getSysQuartzCoreService() {
        if (sysQuartzCoreService == null) {
            sysQuartzCoreService = (ISysQuartzCoreService) SpringBeanUtil.getBean("sysQuartzCoreService");
        }
        return sysQuartzCoreService;
    }

    /**
     * Builds a seven-field Quartz cron (second minute hour day month weekday year) anchored on
     * time, or on now when isSetTime is false. An unknown type gives null, and a null type throws
     * NullPointerException.
     */
    public static String getActionCron(AutoTimeoutActionJson autoTimeoutActionJson, boolean isSetTime, Date time) throws Exception {
        String cron = null;
        String repeatCycleType = autoTimeoutActionJson.getRepeatCycleType();
        Calendar cal = Calendar.getInstance();
        if (isSetTime) {
            cal.setTime(time);
        }
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        switch (repeatCycleType) {
            case "时":
                // For example, 11:25:30 with count 2 gives "30 25 1/2 * * ? *": every second hour
                // in step with the anchor hour, so the anchor hour is kept.
                cron = second + " " + minute + " " + (hour % autoTimeoutActionJson.getRepeatCycleCount()) + "/" + autoTimeoutActionJson.getRepeatCycleCount() + " " + "*" + " " + "*" + " " + "?" + " " + "*";
                break;
            case "天":
                cron = second + " " + minute + " " + hour + " " + "1/" + autoTimeoutActionJson.getRepeatCycleCount() + " " + "*" + " " + "?" + " " + "*";
                break;
            case "周":
                // Count 1 fires on the anchor's weekday every week, e.g. "0 30 9 ? * 4 *" from a
                // Wednesday 09:30. A cron cannot step whole weeks across months, so a larger count
                // steps 7*count days of the month from the anchor day: day 10 with count 2 gives
                // "10/14", which fires on days 10 and 24 and restarts each month.
                cron = autoTimeoutActionJson.getRepeatCycleCount() == 1 ? second + " " + minute + " " + hour + " " + "?" + " " + "*" + " " + cal.get(Calendar.DAY_OF_WEEK) + " " + "*"
                        : second + " " + minute + " " + hour + " " + ((day - 1) % (7 * autoTimeoutActionJson.getRepeatCycleCount()) + 1) + "/" + (7 * autoTimeoutActionJson.getRepeatCycleCount()) + " " + "*" + " " + "?" + " " + "*";
                break;
            case "月":
                cron = second + " " + minute + " " + hour + " " + day + " " + "1/" + autoTimeoutActionJson.getRepeatCycleCount() + " " + "?" + " " + "*";
                break;
            default:
                break;

        }
        return cron;
    }
}

/*
 * Runs the scheduled job that reminds a meeting template's emcee ahead of each recurring meeting.
 * The job lists templates with a fixed period type and a hold time. For each one it decides
 * whether today plus the notify-day offset lands on a hold date for its period. Matching emcees
 * get a to-do that links to a new meeting prefilled from that template. A static flag, checked and
 * set under a class lock, stops a second run from starting while one is in progress.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.service.IKmMeetingTemplateService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KmMeetingTemplateServiceImp extends BaseServiceImp implements
        IKmMeetingTemplateService {

    // 防止定时任务重复执行
    private static volatile boolean locked = false;
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }


    @Override
    public void doNotifyEmceeToDo(SysQuartzJobContext context) throws Exception {
        // The check and the set happen under the class lock, so two concurrent triggers cannot
        // both pass and the second returns at once. The flag is reset in finally, so an exception
        // in the loop does not block later runs.
        synchronized (KmMeetingTemplateServiceImp.class) {
            if (locked) {
                return;
            }
            locked = true;
        }
        try {
            Date currentDate = new Date();
            KmMeetingTemplate kmMeetingTemplate = null;
            // The query already drops period type 5 and empty hold times, and isTodyNotify repeats
            // those checks; only templates with an emcee are notified.
            List<?> results = findList(
                    "kmMeetingTemplate.fdPeriodType <> 5 "
                            + "and kmMeetingTemplate.fdHoldTime is not null", "");
            for (int i = 0; i < results.size(); i++) {
                kmMeetingTemplate = (KmMeetingTemplate) results.get(i);
                if (kmMeetingTemplate.getFdEmcee() != null
                        && isTodyNotify(currentDate, kmMeetingTemplate.getFdPeriodType(),
                        kmMeetingTemplate.getFdHoldTime(), kmMeetingTemplate.getFdNotifyDay())) {
                    sendNotifyEmceeTodo(kmMeetingTemplate);
                }
            }
        } finally {
            locked = false;
        }
    }

    private boolean isTodyNotify(Date currentDate, int periodType, String holdTime,
                                 int notifyDay) {
        if (periodType == 5 || (StringUtil.isNull(holdTime))) {
            // 自定义周期或未设置召开时间时不提醒
            return false;
        }
        // holdTime must hold two integers joined by a hyphen. The first is the month for yearly or
        // the starting month for quarterly, and the second is the day of month or day of week.
        // Malformed text throws and ends the whole job run.
        String [] arrStr = holdTime.split("-");
        int startValue = Integer.parseInt(arrStr[0]);
        int endValue = Integer.parseInt(arrStr[1]);
        // 计算提前提醒天数后的日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Shifts the date forward by notifyDay so the check asks whether the meeting falls that
        // many days ahead; for example, 27 February in a non-leap year plus 2 gives 1 March.
        calendar.add(Calendar.DAY_OF_MONTH, notifyDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        switch (periodType) {
        case 1:
            // 每年
            endValue = getMaxDayInMonth(calendar, endValue);
            if ((calendar.get(Calendar.MONTH)+1) == startValue && calendar
                    .get(Calendar.DAY_OF_MONTH) == endValue) {
                return true;
            }
            break;
        case 2:
            // 每季度
            endValue = getMaxDayInMonth(calendar, endValue);
            // Quarterly expands the first value into four months three apart; a value of 2 gives
            // 2, 5, 8 and 11.
            int[] quarterList = getQuarterMonth(startValue);
            for (int month : quarterList) {
                if ((calendar.get(Calendar.MONTH)+1) == month && calendar
                        .get(Calendar.DAY_OF_MONTH) == endValue) {
                    return true;
                }
            }
            break;
        case 3:
            // 每月
            // 处理月份天数过滤
            endValue = getMaxDayInMonth(calendar, endValue);
            if (calendar.get(Calendar.DAY_OF_MONTH) == endValue) {
                return true;
            }
            break;
        case 4:
            // 每周(定位星期)
            if (calendar.get(Calendar.DAY_OF_WEEK) == endValue) {
                return true;
            }
            break;
        default:
            break;

        }
        return false;
    }

    private void sendNotifyEmceeTodo(KmMeetingTemplate kmMeetingTemplate)
            throws Exception {
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
                "km-meeting:kmMeetingTemplate.notify.emcee");
        // 新建会议链接
        notifyContext.setLink("/km/meeting/km_meeting_main/kmMeetingMain.do?method=add&fdTemplateId="
                + kmMeetingTemplate.getFdId());
        notifyContext.setNotifyType(ResourceUtil.getKmssConfigString("kmss.notify.type.default"));
        notifyContext.setFlag(2);
        List<SysOrgElement> notifiers = new ArrayList<>();
        notifiers.add(kmMeetingTemplate.getFdEmcee());
        notifyContext.setNotifyTarget(notifiers);
        HashMap<String, String> replaceMap = new HashMap<>();
        replaceMap.put("docSubject", kmMeetingTemplate.getDocSubject());
        sysNotifyMainCoreService.send(kmMeetingTemplate, notifyContext,
                replaceMap);
    }

    // 处理周期天和月份等不对应情况
    private int getMaxDayInMonth(Calendar calendar, int d){
        // Returns d unless it exceeds the actual number of days in the calendar's current month,
        // in which case that maximum is returned.
        if(d > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)){
           return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return d;
    }

    private int[] getQuarterMonth(int month){
        int[] tmp = new int[4];
        for(int i=1;i<tmp.length+1;i++){
            tmp[i-1] = 3*(i-1)+1+(month-1);
        }
        return tmp;
    }

}

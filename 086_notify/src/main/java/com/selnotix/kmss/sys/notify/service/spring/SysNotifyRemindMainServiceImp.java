package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindMainModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindQuartzModelContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindMain;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindCommonService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindMainService;
import com.selnotix.kmss.sys.notify.util.SysNotifyRemindUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.quartz.scheduler.CronExpression;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysNotifyRemindMainServiceImp extends BaseCoreInnerServiceImp implements ISysNotifyRemindMainService {

    /**
     * Saves or deletes the per-model reminder record once addOrSaveScheduler has handled the
     * reminder rows.
     */
    private ISysNotifyRemindCommonService sysNotifyRemindCommonService = null;

    public void setSysNotifyRemindCommonService(ISysNotifyRemindCommonService sysNotifyRemindCommonService) {
        this.sysNotifyRemindCommonService = sysNotifyRemindCommonService;
    }

    /**
     * Registers or updates one timed job per valid reminder row.
     */
    private ISysQuartzCoreService sysQuartzCoreService = null;

    /**
     * Builds and sends the notice used when a reminder's job cannot be created.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    public void setSysQuartzCoreService(ISysQuartzCoreService sysQuartzCoreService) {
        this.sysQuartzCoreService = sysQuartzCoreService;
    }

    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        return sysNotifyMainCoreService;
    }

    public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    /**
     * Matches on the reminder's own key and returns the first row found, or null when none match;
     * if several rows share a key, only the first is returned.
     */
    @Override
    public SysNotifyRemindMain findSysNotifyRemindMain(String fdKey)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();

        hqlInfo.setWhereBlock("sysNotifyRemindMain.fdKey=:fdKey");
        hqlInfo.setParameter("fdKey", fdKey);

        List infoList = findValue(hqlInfo);

        return (infoList != null && infoList.size() > 0) ? (SysNotifyRemindMain) infoList.get(0) : null;
    }

    /**
     * Runs a single bulk HQL delete, so all reminder rows of the model are removed without being
     * loaded as entities first.
     */
    @Override
    public void deleteSysNotifyRemindMain(String fdModelId) throws Exception {
        getBaseDao().getHibernateSession().createQuery(
                "delete from SysNotifyRemindMain sysNotifyRemindMain where sysNotifyRemindMain.fdModelId=:fdModelId")
                .setString("fdModelId", fdModelId).executeUpdate();
    }

    /**
     * Returns every reminder row whose owning model id matches; addOrSaveScheduler drives its loop
     * from this list.
     */
    @Override
    public List getSysNotifyRemindMainList(String fdModelId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();

        hqlInfo.setWhereBlock("sysNotifyRemindMain.fdModelId=:fdModelId");
        hqlInfo.setParameter("fdModelId", fdModelId);

        return this.findList(hqlInfo);
    }

    // 当生成提醒定时任务不成功时提醒管理员
    private void notifyRemindFailure(ISysNotifyRemindQuartzModelContext remindQuartzContext,
            SysNotifyRemindMain sysNotifyRemindMainItem) throws Exception {
        List<SysOrgPerson> notifiers = remindQuartzContext.getNotifiersWhenRemindTimeError();
        if (notifiers == null) {
            // 未提供通知对象时不提醒管理员
            return;
        }
        // Copies the people into an element list for the notify target; an empty list still goes
        // on to build and send the notice.
        List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
        elements.addAll(notifiers);

        String beforeTime = sysNotifyRemindMainItem.getFdBeforeTime();
        String timeUnit = sysNotifyRemindMainItem.getFdTimeUnit();
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext(null);
        notifyContext.setNotifyType("todo");
        notifyContext.setFlag(2);
        notifyContext.setNotifyTarget(elements);
        // The subject names the document subject, the lead time with its unit name, and asks for
        // the reminder setting and event start time to be checked; it is also used as the content.
        String subject = "文档 \"" + remindQuartzContext.getSubject() + " \"生成提醒定时任务(提前" + beforeTime
                + SysNotifyRemindUtil.getTimeUnitName(timeUnit) + ")不成功，请检查提醒设置以及日程开始时间！";
        notifyContext.setSubject(subject);
        notifyContext.setContent(subject);
        sysNotifyMainCoreService.sendNotify(null, notifyContext, null);
    }

    /**
     * A method value of "addScheduler" adds jobs and "saveScheduler" updates them; any other value
     * schedules nothing, but the reminder record is still saved. A model with no reminder rows has
     * its reminder record deleted instead.
     */
    @Override
    public void addOrSaveScheduler(ISysNotifyRemindQuartzModelContext remindQuartzContext,
            ISysNotifyRemindMainModel mainModel, String method) throws Exception {
        String fdModelId = mainModel.getFdId();
        String fdModelName = ModelUtil.getModelClassName(mainModel);
        List sysNotifyRemindMainList = this.getSysNotifyRemindMainList(fdModelId);
        if (sysNotifyRemindMainList != null && sysNotifyRemindMainList.size() > 0) {
            for (int i = 0; i < sysNotifyRemindMainList.size(); i++) {
                SysNotifyRemindMain sysNotifyRemindMainItem = (SysNotifyRemindMain) sysNotifyRemindMainList.get(i);

                SysQuartzModelContext quartzContext = initSysQuartzModelContext(
                        remindQuartzContext, sysNotifyRemindMainItem);

                // 生成的cron表达式不正确，直接退出
                if (quartzContext == null) {
                    // Returns at the first bad row: jobs made for earlier rows stay in place, and
                    // neither the later rows nor the shared reminder record are processed.
                    notifyRemindFailure(remindQuartzContext, sysNotifyRemindMainItem);
                    return;
                }

                if ("addScheduler".equals(method)) {
                    sysQuartzCoreService.addScheduler(quartzContext, mainModel);
                } else if ("saveScheduler".equals(method)) {
                    sysQuartzCoreService.saveScheduler(quartzContext, mainModel);
                }
            }

            // 保存提醒相关信息
            sysNotifyRemindCommonService.saveSysNotifyRemindCommon(remindQuartzContext, fdModelId, fdModelName);
        } else {
            // 没有提醒设置，删除计划任务信息
            sysNotifyRemindCommonService.deleteSysNotifyRemindCommon(fdModelId, fdModelName);
        }
    }

    /**
     * Returns null, which callers treat as failure, when the cron text is not valid or has no fire
     * time after the current moment; otherwise the context is keyed by the reminder's fdKey.
     */
    @Override
    public SysQuartzModelContext initSysQuartzModelContext(
            ISysNotifyRemindQuartzModelContext remindQuartzContext,
            SysNotifyRemindMain sysNotifyRemindMainItem) {
        SysQuartzModelContext quartzContext = new SysQuartzModelContext();

        String fdKey = sysNotifyRemindMainItem.getFdKey();
        String fdNotifyType = sysNotifyRemindMainItem.getFdNotifyType();
        Date eventStartTime = remindQuartzContext.getEventStartTime();

        Long distanceTime = remindQuartzContext.getDistanceTime();
        Long times = remindQuartzContext.getTimes();

        String fdBeforeTime = sysNotifyRemindMainItem.getFdBeforeTime();
        String fdTimeUnit = sysNotifyRemindMainItem.getFdTimeUnit();

        // The cron text comes from the event start time, the repeat interval and count, and the
        // row's lead time and time unit.
        String quartzCronExpression = SysNotifyRemindUtil.getCronExpression(eventStartTime, distanceTime, times,
                fdBeforeTime, fdTimeUnit);

        // 生成的cron表达式是否合法
        Date excuteDate = null;
        try {
            CronExpression cronExpression = new CronExpression(quartzCronExpression);
            // A null next time means the expression would never fire again from now on, so no job
            // is created.
            excuteDate = cronExpression.getNextValidTimeAfter(new Date());
            if (excuteDate == null) {
                return null;
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
            return null;
        }

        quartzContext.setQuartzCronExpression(quartzCronExpression);
        // The same fdKey serves as the job key and as its parameter, so the job run can find the
        // matching reminder row through findSysNotifyRemindMain.
        quartzContext.setQuartzKey(fdKey);
        quartzContext.setQuartzParameter(fdKey);
        quartzContext.setQuartzJobMethod("sysNotifyRemindMainJob");
        quartzContext.setQuartzJobService("sysNotifyRemindMainJobService");
        String key = "sysNotify.remindMain." + fdNotifyType + ".job.subject";
        String bundle = "sys-notify";
        String subject = ResourceUtil.getString(key, bundle);
        quartzContext.setQuartzSubject(subject);
        return quartzContext;
    }

}

/*
 * Once the application context is loaded, schedules a single run one minute later through
 * ModelingLoaderHandlerMonitorThread. That run calls back into doRun on the bean named
 * modelingLoaderHandlerMonitorTask. doRun first removes one stored behavior-log total task and its
 * Quartz job. It then hands the day, week, month, three-month, half-year and year totals to
 * ModelingBehaviorLogTotalUtil. Errors while scheduling are logged and do not stop context
 * loading.
 */
package com.selnotix.kmss.sys.modeling.common.loader;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.spring.core.ContextLoadedListener;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeTotalTask;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogConsumeTotalTaskService;
import com.selnotix.kmss.sys.modeling.base.monitor.util.ModelingBehaviorLogTotalUtil;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingLoaderHandlerMonitorTask extends ModelingLoaderHandlerAbstract implements ContextLoadedListener {
    private static Logger logger = LoggerFactory.getLogger(ModelingLoaderHandlerMonitorTask.class);

    @Override
    public void afterContextLoaded() {
        try {
            doLoadScheduleTask();
        } catch (Exception e) {
            logger.error("ModelingLoaderHandlerMonitorTask error", e);
        }
    }

    /**
     * 加载定时调度任务
     */
    private void doLoadScheduleTask() {
        // Start, schedule and shutdown run back to back. ScheduledThreadPoolExecutor.shutdown
        // still runs already delayed tasks by default, so the one-minute run still happens before
        // the pool ends.
        ModelingLoaderHandlerMonitorThread thread = ModelingLoaderHandlerMonitorThread.getInstance();
        thread.start();
        thread.schedule();
        thread.shutdown();
    }

    /**
     * The removal runs before the totals setup. An exception in it skips the setup and reaches the
     * monitor thread, which logs it.
     */
    protected void doRun() throws Exception {
        // 注销重复和冗余的业务建模数据日志定时器任务
        logoutBehaviorLogTotalTimerJob();
        // 开启业务建模数据日志监控定时器任务
        doMonitorTotalTask();
    }

    /**
     * 注销重复和冗余的业务建模数据日志定时器任务
     */
    private void logoutBehaviorLogTotalTimerJob() throws Exception {
        // 定时扫描是否有定时任务，有则表示记录了
        ISysModelingBehaviorLogConsumeTotalTaskService consumeTotalTaskService = (ISysModelingBehaviorLogConsumeTotalTaskService) SpringBeanUtil.getBean("sysModelingBehaviorLogConsumeTotalTaskService");
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
        // Only the first matching record is removed per run; if none exists, nothing is deleted.
        Object consumeTotalTaskObject = consumeTotalTaskService.findFirstOne(hqlInfo);
        if (consumeTotalTaskObject != null) {
            SysModelingBehaviorLogConsumeTotalTask consumeTotalTask = (SysModelingBehaviorLogConsumeTotalTask) consumeTotalTaskObject;
            consumeTotalTaskService.delete(consumeTotalTask);
            // 注销定时器
            ISysQuartzCoreService sysQuartzCoreService = (ISysQuartzCoreService) SpringBeanUtil.getBean("sysQuartzCoreService");
            // The same entity goes to the Quartz service, so its timer job is dropped along with
            // the stored record.
            sysQuartzCoreService.delete(consumeTotalTask);
        }
    }

    /**
     * 有个定时器任务去统计数据
     *
     * @throws Exception
     */
    public void doMonitorTotalTask() throws Exception {
        // One date and one behavior map are computed once and shared by all six period calls, so
        // each period starts from the same day.
        Date nowDate = ModelingBehaviorLogTotalUtil.dayFormat(new Date());
        HashMap<String, SysModelingBehavior> behaviorMap = ModelingBehaviorLogTotalUtil.getBehaviorMap();
        // 日
        ModelingBehaviorLogTotalUtil.consumeTotalDayTask(nowDate, behaviorMap);
        // 周
        ModelingBehaviorLogTotalUtil.consumeTotalTask(nowDate, "week", behaviorMap);
        // 月
        ModelingBehaviorLogTotalUtil.consumeTotalTask(nowDate, "month", behaviorMap);
        // 三个月
        ModelingBehaviorLogTotalUtil.consumeTotalTask(nowDate, "threeMonth", behaviorMap);
        // 半年
        ModelingBehaviorLogTotalUtil.consumeTotalTask(nowDate, "halfYear", behaviorMap);
        // 一年
        ModelingBehaviorLogTotalUtil.consumeTotalTask(nowDate, "year", behaviorMap);
    }
}

package com.selnotix.kmss.sys.quartz.scheduler;

import java.util.Date;

/**
 * 后台定时任务相关接口
 */
public interface ISysQuartzDispatcher {

    /**
     * 获取在默认节点运行的定时任务的下次执行时间
     */
    public Date getDefaultNodeNextTime();

    /**
     * 获取在指定节点运行的定时任务的下次执行时间
     */
    public Date getAssignNodeNextTime();
}

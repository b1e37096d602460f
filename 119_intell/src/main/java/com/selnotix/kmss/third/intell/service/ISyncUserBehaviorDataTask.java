/*
 * Contract for a scheduled job that syncs reading history, plus clearSyncBehaviorTime, which may
 * throw.
 */
package com.selnotix.kmss.third.intell.service;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 智能接口调用
 *
 */
public interface ISyncUserBehaviorDataTask {


    /**
     * 同步阅读历史
     * @param context
     */
    void sync(SysQuartzJobContext context);


    void clearSyncBehaviorTime() throws Exception;

}

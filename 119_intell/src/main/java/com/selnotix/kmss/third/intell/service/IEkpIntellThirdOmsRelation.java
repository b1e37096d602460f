package com.selnotix.kmss.third.intell.service;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 智能接口调用
 *
 */
public interface IEkpIntellThirdOmsRelation {



    /**
     * 同步账号关联关系
     * @param context
     */
    void sync(SysQuartzJobContext context);

}

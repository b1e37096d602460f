package com.selnotix.kmss.tic.core.cacheindb.spi.service;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 数据缓存服务类
 **/
public interface ITicCacheJobService {
    /**
     * 刷新数据接口
     * @param context
     */
    void doCacheData(SysQuartzJobContext context);
}

package com.selnotix.kmss.km.imissive.service.stat;

import com.selnotix.kmss.sys.task.util.StatResult;

import java.util.Map;

/**
 * 公文统计执行器接口
 */
public interface KmImissiveStatExecutor {

    /**
     * 执行统计图表
     *
     * @param params
     * 查询参数
     */
    StatResult executeStatChart(Map<String, Object> params)
            throws Exception;
}

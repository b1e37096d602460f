package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Date;

/**
 * 标签热点推荐计算记录表 服务类
 */
public interface ISysTagCalculateTopLogService extends IBaseService {

    /**
     * 计算历史标签日志并保存热点推荐
     *
     * @param calculateDate 计算日期
     * @throws Exception
     */
    public void saveCalculateTopLog(Date calculateDate) throws Exception;

}

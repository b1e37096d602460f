package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Date;

/**
 * 标签热点推荐计算记录表 服务类
 */
@SuppressWarnings("rawtypes")
public interface ISysTagCalculateLogService extends IBaseService {
    /**
     * 保存某一天热点推荐计算记录
     *
     * @param calculateDate 计算日期
     */
    public void saveCalculateLog(Date calculateDate) throws Exception;
}

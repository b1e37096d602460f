package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagMonthLog;

import java.util.Date;
import java.util.List;

/**
 * 标签月日志表 服务类
 */
@SuppressWarnings("rawtypes")
public interface ISysTagMonthLogService extends IBaseService {
    /**
     * 根据某月内的日标签日志保存月标签日志
     *
     * @param dayLogList 某月内的日标签日志
     */
    public void saveCalculateMonthLog(List<SysTagDayLog> dayLogList)
            throws Exception;

    /**
     * 查询指定时间区间内的月标签日志记录
     *
     * @param startMonth 开始月份
     * @param endMonth 结束月份
     * @return 月标签日志集合
     */
    public List<SysTagMonthLog> findTagMonthLogByDate(Date startMonth,
            Date endMonth) throws Exception;
}

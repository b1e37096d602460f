package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagWeekLog;

import java.util.Date;
import java.util.List;

/**
 * 标签周日志表 服务类
 */
@SuppressWarnings("rawtypes")
public interface ISysTagWeekLogService extends IBaseService {
    /**
     * 根据某周的日标签日志计算周标签日志
     *
     * @param dayLogList 某周内的日标签日志
     */
    public void saveCalculateWeekLog(List<SysTagDayLog> dayLogList)
            throws Exception;

    /**
     * 查询指定时间区间内的周标签日志记录
     *
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 周标签日志集合
     */
    public List<SysTagWeekLog> findTagWeekLogByDate(Date startDate,
            Date endDate, String mainModelName, String categoryId)
            throws Exception;

    /**
     * 查询日期外一周内的数据
     *
     * @param endDate 结束日期
     * @return 周标签日志集合
     */
    public List<SysTagWeekLog> findTagWeekLogByDate(Date endDate)
            throws Exception;
}

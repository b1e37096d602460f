package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagYearLog;

import java.util.Date;
import java.util.List;

/**
 * 标签年日志表 服务类
 */
@SuppressWarnings("rawtypes")
public interface ISysTagYearLogService extends IBaseService {
    /**
     * 根据某年的日标签日志保存年标签日志
     *
     * @param dayLogList 某年的日标签日志
     */
    public void saveCalculateYearLog(List<SysTagDayLog> dayLogList)
            throws Exception;

    /**
     * 查询指定时间区间内的年标签日志记录
     * 
     * @param startYear 开始年值
     * @param endYear 结束年值
     * @return 年标签日志集合
     */
    public List<SysTagYearLog> findTagYearLogByDate(Date startYear,
            Date endYear) throws Exception;

    /**
     * 根据类别Id与指定年份查询标签年记录
     *
     * @param fdCategoryId 类别Id
     * @param year 指定年份
     * @return 年标签日志集合
     */
    public List<SysTagYearLog> findYearByCategory(String fdCategoryId,
            int year) throws Exception;

    /**
     * 根据指定年份查询标签年记录
     *
     * @param year 指定年份
     * @return 年标签日志集合
     */
    public List<SysTagYearLog> findYearByAllCategory(int year)
            throws Exception;
}

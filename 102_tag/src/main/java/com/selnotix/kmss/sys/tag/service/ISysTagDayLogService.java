package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;

import java.util.Date;
import java.util.List;

/**
 * 标签日志表 服务类
 */
@SuppressWarnings("rawtypes")
public interface ISysTagDayLogService extends IBaseService {
    /**
     * 根据SysTagCalculate查询得到的集合计算标签日志表，并保存标签日志表
     *
     * @param calculateList 标签云-资源计算表集合
     * @param calculateDate 计算日期
     * @return 标签日志表集合
     */
    public List<SysTagDayLog> saveCalculateDayLog(List calculateList,
            Date calculateDate) throws Exception;

    /**
     * 得到一段时期内标签日志表
     *
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @return 标签日志表集合
     */
    public List<SysTagDayLog> findTagDayLogByDate(Date beginDate, Date endDate)
            throws Exception;

    /**
     * 得到一段时期内标签日志表
     *
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @param fdModelName 模块ID
     * @param fdCategoryId 类别ID
     * @return 标签日志表集合
     */
    public List<SysTagDayLog> findTagDayLogByDate(Date beginDate, Date endDate,
            String fdModelName, String fdCategoryId) throws Exception;

    /**
     * 根据模块和标签类型查询日志并分组汇总
     *
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @param fdModelName 模块名称
     * @param fdCategoryId 类别ID
     * @return 标签日志表集合
     */
    public List<SysTagDayLog> countTagDayLogByDate(Date beginDate,
            Date endDate, String fdModelName, String fdCategoryId)
            throws Exception;

}

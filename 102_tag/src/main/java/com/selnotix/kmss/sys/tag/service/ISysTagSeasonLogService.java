package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagSeasonLog;

import java.util.Date;
import java.util.List;

/**
 * 标签季节日志表 服务类
 */
@SuppressWarnings("rawtypes")
public interface ISysTagSeasonLogService extends IBaseService {
    /**
     * 根据某季的日标签日志保存季度标签日志
     *
     * @param dayLogList 某季的日标签日志
     */
    public void saveCalculateSeasonLog(List<SysTagDayLog> dayLogList)
            throws Exception;

    /**
     * 查询指定时间区间内的季标签日志记录
     *
     * @param startSeason 开始季度
     * @param endSeason 结束季度
     * @return 季标签日志集合
     */
    public List<SysTagSeasonLog> findTagSeasonLogByDate(Date startSeason,
            Date endSeason) throws Exception;
}

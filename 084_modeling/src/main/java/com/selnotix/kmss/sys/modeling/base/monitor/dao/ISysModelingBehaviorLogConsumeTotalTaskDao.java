package com.selnotix.kmss.sys.modeling.base.monitor.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 行为日志 - 定时任务统计数据
 */
public interface ISysModelingBehaviorLogConsumeTotalTaskDao extends IBaseDao {

}

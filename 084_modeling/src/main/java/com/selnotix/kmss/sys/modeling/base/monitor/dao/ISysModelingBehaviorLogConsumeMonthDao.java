package com.selnotix.kmss.sys.modeling.base.monitor.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 行为日志 - 统计表（月）
 */
public interface ISysModelingBehaviorLogConsumeMonthDao extends IBaseDao {

}

package com.selnotix.kmss.sys.modeling.base.monitor.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 行为日志 - 统计表（周）
 */
public interface ISysModelingBehaviorLogConsumeWeekDao extends IBaseDao {

}

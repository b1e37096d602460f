package com.selnotix.kmss.sys.modeling.base.monitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingBehaviorLogConsumeTotalTaskDao;

/**
 * 行为日志 - 定时任务统计数据
 */
public class SysModelingBehaviorLogConsumeTotalTaskDaoImp extends BaseDaoImp implements ISysModelingBehaviorLogConsumeTotalTaskDao {


}

package com.selnotix.kmss.sys.modeling.base.monitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingBehaviorLogConsumeDayDao;

/**
 * 行为日志 - 统计表（日）
 */
public class SysModelingBehaviorLogConsumeDayDaoImp extends BaseDaoImp implements ISysModelingBehaviorLogConsumeDayDao {


}

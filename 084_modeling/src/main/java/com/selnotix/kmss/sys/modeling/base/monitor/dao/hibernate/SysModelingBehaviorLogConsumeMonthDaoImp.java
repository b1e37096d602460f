package com.selnotix.kmss.sys.modeling.base.monitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingBehaviorLogConsumeMonthDao;

/**
 * 行为日志 - 统计表（月）
 */
public class SysModelingBehaviorLogConsumeMonthDaoImp extends BaseDaoImp implements ISysModelingBehaviorLogConsumeMonthDao {


}

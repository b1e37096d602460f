package com.selnotix.kmss.sys.modeling.base.monitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingBehaviorLogConsumeThreeMonthDao;

/**
 * 行为日志 - 统计表（三个月）
 */
public class SysModelingBehaviorLogConsumeThreeMonthDaoImp extends BaseDaoImp implements ISysModelingBehaviorLogConsumeThreeMonthDao {


}

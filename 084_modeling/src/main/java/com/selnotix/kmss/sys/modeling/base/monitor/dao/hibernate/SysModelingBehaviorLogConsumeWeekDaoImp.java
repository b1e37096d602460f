package com.selnotix.kmss.sys.modeling.base.monitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingBehaviorLogConsumeWeekDao;

/**
 * 行为日志 - 统计表（周）
 */
public class SysModelingBehaviorLogConsumeWeekDaoImp extends BaseDaoImp implements ISysModelingBehaviorLogConsumeWeekDao {


}

package com.selnotix.kmss.sys.modeling.base.monitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingBehaviorLogConsumeYearDao;

/**
 * 行为日志 - 统计表（年）
 */
public class SysModelingBehaviorLogConsumeYearDaoImp extends BaseDaoImp implements ISysModelingBehaviorLogConsumeYearDao {


}

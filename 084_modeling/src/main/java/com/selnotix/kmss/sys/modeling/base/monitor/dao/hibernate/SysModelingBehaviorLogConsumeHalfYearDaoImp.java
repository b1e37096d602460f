package com.selnotix.kmss.sys.modeling.base.monitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingBehaviorLogConsumeHalfYearDao;

/**
 * 行为日志 - 统计表（半年）
 */
public class SysModelingBehaviorLogConsumeHalfYearDaoImp extends BaseDaoImp implements ISysModelingBehaviorLogConsumeHalfYearDao {


}

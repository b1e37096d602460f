package com.selnotix.kmss.sys.modeling.base.monitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingBehaviorLogCountTotalDao;

/**
 * 行为日志统计  总行为成功条数
 */
public class SysModelingBehaviorLogCountTotalDaoImp extends BaseDaoImp implements ISysModelingBehaviorLogCountTotalDao {


}

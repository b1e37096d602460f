package com.selnotix.kmss.sys.modeling.base.monitor.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 行为日志统计  总行为成功条数
 */
public interface ISysModelingBehaviorLogCountTotalDao extends IBaseDao {

}

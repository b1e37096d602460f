package com.selnotix.kmss.fssc.budget.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 预算调整日志 数据访问接口
 * 
 */
public interface IFsscBudgetAdjustLogDao extends IBaseDao {

}

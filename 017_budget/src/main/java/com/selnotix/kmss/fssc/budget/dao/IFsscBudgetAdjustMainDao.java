package com.selnotix.kmss.fssc.budget.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 预算调整单 数据访问接口
 * 
 */
public interface IFsscBudgetAdjustMainDao extends IBaseDao {

}

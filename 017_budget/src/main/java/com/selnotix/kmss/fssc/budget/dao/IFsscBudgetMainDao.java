package com.selnotix.kmss.fssc.budget.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 预算方案 数据访问接口
 * 
 */
public interface IFsscBudgetMainDao extends IBaseDao {

}

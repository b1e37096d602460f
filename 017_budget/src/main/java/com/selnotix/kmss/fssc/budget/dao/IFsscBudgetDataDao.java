package com.selnotix.kmss.fssc.budget.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 预算数据记录 数据访问接口
 * 
 */
public interface IFsscBudgetDataDao extends IBaseDao {

}

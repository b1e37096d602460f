package com.selnotix.kmss.fssc.budget.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 预算调整单分录 数据访问接口
 * 
 */
public interface IFsscBudgetAdjustDetailDao extends IBaseDao {

}

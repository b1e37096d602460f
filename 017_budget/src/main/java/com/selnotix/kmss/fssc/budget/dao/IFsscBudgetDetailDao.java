package com.selnotix.kmss.fssc.budget.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 预算编制详情 数据访问接口
 * 
 */
public interface IFsscBudgetDetailDao extends IBaseDao {

}

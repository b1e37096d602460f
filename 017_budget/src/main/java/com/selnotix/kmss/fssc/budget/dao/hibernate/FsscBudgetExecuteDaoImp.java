package com.selnotix.kmss.fssc.budget.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.budget.dao.IFsscBudgetExecuteDao;

/**
 * 预算执行 数据访问接口实现
 * 
 */
public class FsscBudgetExecuteDaoImp extends BaseDaoImp implements IFsscBudgetExecuteDao {

}

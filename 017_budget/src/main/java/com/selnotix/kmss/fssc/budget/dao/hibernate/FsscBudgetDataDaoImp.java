package com.selnotix.kmss.fssc.budget.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.budget.dao.IFsscBudgetDataDao;

/**
 * 预算数据记录 数据访问接口实现
 * 
 */
public class FsscBudgetDataDaoImp extends BaseDaoImp implements IFsscBudgetDataDao {

}

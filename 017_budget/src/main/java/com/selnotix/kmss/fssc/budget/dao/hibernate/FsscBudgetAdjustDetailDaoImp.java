package com.selnotix.kmss.fssc.budget.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.budget.dao.IFsscBudgetAdjustDetailDao;

/**
 * 预算调整单分录 数据访问接口实现
 * 
 */
public class FsscBudgetAdjustDetailDaoImp extends BaseDaoImp implements IFsscBudgetAdjustDetailDao {

}

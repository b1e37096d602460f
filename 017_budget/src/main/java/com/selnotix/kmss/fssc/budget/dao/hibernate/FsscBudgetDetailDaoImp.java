package com.selnotix.kmss.fssc.budget.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.budget.dao.IFsscBudgetDetailDao;

/**
 * 预算编制详情 数据访问接口实现
 * 
 */
public class FsscBudgetDetailDaoImp extends BaseDaoImp implements IFsscBudgetDetailDao {

}

/*
 * Implements the budgeting detail DAO purely by inheriting BaseDaoImp, with nothing overridden.
 */
package com.selnotix.kmss.fssc.budgeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.budgeting.dao.IFsscBudgetingDetailDao;

public class FsscBudgetingDetailDaoImp extends BaseDaoImp
        implements IFsscBudgetingDetailDao {

}

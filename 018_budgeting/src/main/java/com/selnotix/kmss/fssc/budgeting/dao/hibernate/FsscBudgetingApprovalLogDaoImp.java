/*
 * Implements the approval log DAO purely by inheriting BaseDaoImp, with nothing overridden.
 */
package com.selnotix.kmss.fssc.budgeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.budgeting.dao.IFsscBudgetingApprovalLogDao;

public class FsscBudgetingApprovalLogDaoImp extends BaseDaoImp
        implements IFsscBudgetingApprovalLogDao {

}

/*
 * DAO contract for approval log data, adding no methods to IBaseDao.
 */
package com.selnotix.kmss.fssc.budgeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscBudgetingApprovalLogDao extends IBaseDao {

}

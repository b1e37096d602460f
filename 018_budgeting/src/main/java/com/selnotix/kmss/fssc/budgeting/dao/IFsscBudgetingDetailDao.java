/*
 * DAO contract for budgeting detail data, adding no methods to IBaseDao.
 */
package com.selnotix.kmss.fssc.budgeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscBudgetingDetailDao extends IBaseDao {

}

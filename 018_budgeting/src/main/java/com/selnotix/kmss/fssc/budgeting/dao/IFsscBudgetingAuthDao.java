/*
 * DAO contract for budgeting auth data, adding no methods to IBaseDao.
 */
package com.selnotix.kmss.fssc.budgeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscBudgetingAuthDao extends IBaseDao {

}

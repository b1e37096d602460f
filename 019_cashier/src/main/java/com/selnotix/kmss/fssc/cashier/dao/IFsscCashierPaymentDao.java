/*
 * Payment DAO contract with no added methods beyond those of IBaseDao.
 */
package com.selnotix.kmss.fssc.cashier.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCashierPaymentDao extends IBaseDao{

}

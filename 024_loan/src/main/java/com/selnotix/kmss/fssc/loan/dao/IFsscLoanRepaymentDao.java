package com.selnotix.kmss.fssc.loan.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 还款登记Dao接口
 * 
 */
public interface IFsscLoanRepaymentDao extends IBaseDao {

}

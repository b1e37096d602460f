package com.selnotix.kmss.fssc.loan.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 借款执行情况Dao接口
 * 
 */
public interface IFsscLoanExecuteDetailDao extends IBaseDao {

}

package com.selnotix.kmss.fssc.loan.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 大额付款借款转支付Dao接口
 * 
 */
public interface IFsscLoanTransferDao extends IBaseDao {

}

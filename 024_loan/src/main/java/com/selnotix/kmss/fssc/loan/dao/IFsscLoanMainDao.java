package com.selnotix.kmss.fssc.loan.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 借款申请Dao接口
 * 
 */
public interface IFsscLoanMainDao extends IBaseDao {

}

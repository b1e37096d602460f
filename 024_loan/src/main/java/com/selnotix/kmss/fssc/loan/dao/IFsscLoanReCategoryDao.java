package com.selnotix.kmss.fssc.loan.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 还款模板Dao接口
 * 
 */
public interface IFsscLoanReCategoryDao extends IBaseDao {

}

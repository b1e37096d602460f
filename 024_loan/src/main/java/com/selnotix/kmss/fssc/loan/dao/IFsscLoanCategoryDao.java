package com.selnotix.kmss.fssc.loan.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 借款模板Dao接口
 * 
 */
public interface IFsscLoanCategoryDao extends IBaseDao {

}

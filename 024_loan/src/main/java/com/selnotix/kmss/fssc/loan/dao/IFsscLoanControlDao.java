package com.selnotix.kmss.fssc.loan.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 借款管控Dao接口
 * 
 */
public interface IFsscLoanControlDao extends IBaseDao {

}

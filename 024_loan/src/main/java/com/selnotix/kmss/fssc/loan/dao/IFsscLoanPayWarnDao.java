package com.selnotix.kmss.fssc.loan.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 大额付款预警Dao接口
 *
 */
public interface IFsscLoanPayWarnDao extends IBaseDao {

}

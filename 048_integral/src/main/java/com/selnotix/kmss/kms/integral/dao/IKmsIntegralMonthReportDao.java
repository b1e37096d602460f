package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 月度累积数据 DAO接口
 * 
 */
public interface IKmsIntegralMonthReportDao extends IBaseDao {

}

package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 专业域每月积分统计 DAO接口
 * 
 */
public interface IKmsIntegralModuleMonthDao extends IBaseDao {

}

package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 专业域积分 DAO接口
 * 
 */
public interface IKmsIntegralModuleDao extends IBaseDao {

}

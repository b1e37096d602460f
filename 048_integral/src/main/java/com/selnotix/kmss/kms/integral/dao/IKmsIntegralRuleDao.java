package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 积分规则 DAO接口
 * 
 */
public interface IKmsIntegralRuleDao extends IBaseDao {

}

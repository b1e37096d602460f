package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 积分规则累积数据 DAO接口
 * 
 */
public interface IKmsIntegralRuleTotalDao extends IBaseDao {

}

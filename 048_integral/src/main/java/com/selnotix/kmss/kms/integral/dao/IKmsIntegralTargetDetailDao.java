package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 人员积分规则详情 DAO接口
 * 
 */
public interface IKmsIntegralTargetDetailDao extends IBaseDao {

}

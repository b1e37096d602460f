package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 积分层级 DAO接口
 * 
 */
public interface IKmsIntegralTitleDao extends IBaseDao {

}

package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 积分点类型 DAO接口
 * 
 */
public interface IKmsIntegralTypeDao extends IBaseDao {

}

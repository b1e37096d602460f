package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 人员总积分 DAO接口
 * 
 */
public interface IKmsIntegralPersonTotalDao extends IBaseDao {

}

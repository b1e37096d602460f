package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 其他积分详情 DAO接口
 * 
 */
public interface IKmsIntegralOtherDetailDao extends IBaseDao {

}

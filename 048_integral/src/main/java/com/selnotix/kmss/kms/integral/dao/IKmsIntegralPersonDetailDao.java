package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 个人积分明细 DAO接口
 * 
 */
public interface IKmsIntegralPersonDetailDao extends IBaseDao {

}

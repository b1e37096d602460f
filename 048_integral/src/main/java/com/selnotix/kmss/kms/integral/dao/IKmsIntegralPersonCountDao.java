package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 人员统计总积分 DAO接口
 * 
 */
public interface IKmsIntegralPersonCountDao extends IBaseDao {

}

package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 部门积分统计 DAO接口
 * 
 */
public interface IKmsIntegralDeptCountDao extends IBaseDao {

}

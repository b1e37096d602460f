package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 部门积分排名筛选 DAO接口
 * 
 */
public interface IKmsIntegralDeptFilterDao extends IBaseDao {

}

package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 人员角色 DAO接口
 * 
 */
public interface IKmsIntegralPersonRoleDao extends IBaseDao {

}

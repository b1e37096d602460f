package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 团队积分 DAO接口
 * 
 */
public interface IKmsIntegralTeamDao extends IBaseDao {

}

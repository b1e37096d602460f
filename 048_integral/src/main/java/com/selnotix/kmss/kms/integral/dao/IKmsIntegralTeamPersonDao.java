package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 团队成员积分统计 DAO接口
 * 
 */
public interface IKmsIntegralTeamPersonDao extends IBaseDao {

}

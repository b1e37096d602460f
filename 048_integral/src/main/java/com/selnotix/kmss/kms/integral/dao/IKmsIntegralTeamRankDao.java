package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 团队总积分排名 DAO接口
 * 
 */
public interface IKmsIntegralTeamRankDao extends IBaseDao {

}

package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 团队每月积分统计 DAO接口
 * 
 */
public interface IKmsIntegralTeamMonthReportDao extends IBaseDao {

}

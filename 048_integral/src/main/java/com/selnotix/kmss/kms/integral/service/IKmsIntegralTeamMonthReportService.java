/*
 * Computes each team's monthly score from a date the caller passes in, rather than reading the
 * clock itself.
 */
package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Date;

public interface IKmsIntegralTeamMonthReportService extends IBaseService {
	/**
	 * 按团队统计每月积分
	 * @throws Exception
	 */
	public void monthScoreStatistic(Date now) throws Exception;

}

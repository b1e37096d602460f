/*
 * A month report service whose calculate computes user ranking-board scores.
 */
package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsIntegralMonthReportService extends IBaseService {
	/**
	 * 计算用户积分排行榜分数
	 * @throws Exception
	 */
	public void calculate() throws Exception;

}

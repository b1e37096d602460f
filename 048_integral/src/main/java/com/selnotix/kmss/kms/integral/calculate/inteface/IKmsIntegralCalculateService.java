package com.selnotix.kmss.kms.integral.calculate.inteface;

/**
 * 积分计算Service
 */
public interface IKmsIntegralCalculateService {

	/**
	 * 计算积分
	 */
	void execute() throws Exception;
}

package com.selnotix.kmss.kms.integral.calculate.inteface;

/**
 * 积分矫正
 */
public interface IKmsIntegralCorrect {

	/**
	 * 查找需要矫正的日志
	 */
	void findCorrectLog() throws Exception;
}

/*
 * Single-method contract for computing points from the context of one log entry; implementations
 * may throw any exception.
 */
package com.selnotix.kmss.kms.integral.calculate.inteface;

import com.selnotix.kmss.kms.integral.calculate.KmsLogContext;

public interface IKmsIntegralCalculate {
	/**
	 * 积分计算方法
	 * 
	 * @param context
	 *            日志对应的上下文信息
	 */
	void calculate(KmsLogContext context) throws Exception;

}

/*
 * Template for integral calculators: calculate gets an experience value and a riches value from
 * the log context through subclass hooks, and saves a detail only when either value is non-zero.
 * The helper calculate(float...) starts at 1.0, multiplies by each factor and rounds, so factors
 * 1.5, 2.0 and 0.5 give 1.5, which rounds to 2.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.calculate.inteface.IKmsIntegralCalculate;
import com.selnotix.kmss.kms.integral.model.KmsIntegralRule;

public abstract class AbstractKmsIntegralCalculate implements
		IKmsIntegralCalculate {

	@Override
	public void calculate(KmsLogContext logContext) throws Exception {
		int exp = calculateExp(logContext);
		int riche = calculateRiches(logContext);

		// 存储积分明细
		if (exp != 0 || riche != 0) {
			saveDetail(logContext, exp, riche);
		}
	}

	/**
	 * With no factors this returns round(1.0), which is 1.
	 */
	protected int calculate(float... vals) {
		float value = DEFAULT_BALANCE;
		for (float factor : vals) {
			value *= factor;
		}
		return Math.round(value);
	}

	protected float getRoleBalance(KmsLogContext logContext) {
		return logContext.getRoleBalance();
	}

	protected KmsIntegralRule getRule(KmsLogContext logContext) {
		return logContext.getRule();
	}

	protected abstract int calculateExp(KmsLogContext logContext)
			throws Exception;

	protected abstract int calculateRiches(KmsLogContext logContext)
			throws Exception;

	protected abstract void saveDetail(KmsLogContext logContext, int exp,
			int riche) throws Exception;

	// 默认系数为1
	protected static final float DEFAULT_BALANCE = 1.0f;
}

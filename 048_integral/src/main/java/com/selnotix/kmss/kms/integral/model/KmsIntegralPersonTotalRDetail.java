package com.selnotix.kmss.kms.integral.model;

/**
 * 经验、财富值个人总明细表
 */
@SuppressWarnings("serial")
public class KmsIntegralPersonTotalRDetail extends
		KmsIntegralPersonRDetail {
}

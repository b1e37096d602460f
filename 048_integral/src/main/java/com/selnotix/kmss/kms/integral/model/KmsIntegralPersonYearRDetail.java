package com.selnotix.kmss.kms.integral.model;

/**
 * 经验、财富值个人年明细表
 */
@SuppressWarnings("serial")
public class KmsIntegralPersonYearRDetail extends
		KmsIntegralPersonRDetail {
}

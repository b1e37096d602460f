package com.selnotix.kmss.kms.integral.model;

/**
 * 经验、财富值个人月明细表
 */
@SuppressWarnings("serial")
public class KmsIntegralPersonMonthRDetail extends
		KmsIntegralPersonRDetail {
}

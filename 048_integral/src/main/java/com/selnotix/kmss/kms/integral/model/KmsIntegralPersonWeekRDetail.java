package com.selnotix.kmss.kms.integral.model;

/**
 * 经验、财富值个人周明细表
 */
@SuppressWarnings("serial")
public class KmsIntegralPersonWeekRDetail extends
		KmsIntegralPersonRDetail {
}

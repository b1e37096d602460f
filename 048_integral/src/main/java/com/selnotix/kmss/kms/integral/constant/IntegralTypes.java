package com.selnotix.kmss.kms.integral.constant;

/**
 * The three point categories; declaration order fixes each ordinal.
 */
public enum IntegralTypes {
	// 经验获取
	exp,
	// 知识分享
	knowledge,
	// 其他积分
	other
}

package com.selnotix.kmss.km.pindagate.util;

/**
 * 调查类型（KmPindagateMainForm.fdPindagateType 的取值）
 */
public class PindagateTypeEnum {

	/**
	 * 普通调查
	 */
	public static final String NORMAL = "normal";
}

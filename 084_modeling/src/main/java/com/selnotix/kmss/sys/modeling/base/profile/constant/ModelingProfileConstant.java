package com.selnotix.kmss.sys.modeling.base.profile.constant;

/**
 * 配置文件记录常量类
 */
public class ModelingProfileConstant {
	
	/**
	 * 应用标准导航0.0版本
	 */
	public static final String NAV_VERSION_DEF = "0";

	/**
	 * 应用自由导航1.0版本
	 */
	public static final String NAV_VERSION_1 = "1";
}

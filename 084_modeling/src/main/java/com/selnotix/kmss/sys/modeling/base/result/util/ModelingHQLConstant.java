package com.selnotix.kmss.sys.modeling.base.result.util;

/**
 * These codes must match stored configuration strings. A group rule's default whereType "0" is
 * WHERE_TYPE_AND.
 */
public class ModelingHQLConstant {
	//  where条件周期类型配置
	public static String WHERE_TYPE_SQL = "4";   // sql查询
	public static String WHERE_TYPE_NONE = "3";   //原样查询，不进行where条件封装
	public static String WHERE_TYPE_ALL = "2";   //查询全部
	public static String WHERE_TYPE_OR = "1";   //或配置
	public static String WHERE_TYPE_AND = "0";  //与配置

	// sql where 类型配置
	public static String SQL_WHERE_TYPE_N = "0";  //传入参数
	public static String SQL_WHERE_TYPE_Y = "1";  //模型参数

	public static String WHERE_BUILD_SIMPLE = "0";  //简单类型sql传参
	public static String WHERE_BUILD_ENTRY = "1";

	//表单中的固定连接符
	public static String LINK_AND = "and";
	public static String LINK_OR = "or";
}

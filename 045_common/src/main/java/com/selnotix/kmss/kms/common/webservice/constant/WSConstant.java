/*
 * String constants for operation results, the unclassified category name, and the default data
 * source "webservice".
 */
package com.selnotix.kmss.kms.common.webservice.constant;

public class WSConstant {
	
	public static String OPERATION_SUCCESS = "success";
	
	public static String OPERATION_FAIL = "fail";
	
	public static String UNCLASSIFIY_NAME = "未分类";
	
	public static String DATE_SOURCE_DEFAULT = "webservice";

}

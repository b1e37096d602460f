/*
 * String status codes for REST responses: 0 for success, -1 for a server error, and numbered codes
 * for request, authorization, validation, callback and status errors.
 */
package com.selnotix.kmss.km.imissive.util;

public interface KmImissiveRestExceptionStatus {

	String SUCCESS = "0";
	
	String SERVER_ERROR = "-1";
	
	String REQUEST_PARAM = "10";
	
	String UNAUTHORIZATION = "401";
	
	/**
	 * 无效json
	 */
	String INVALID_JSON = "1000";
	
	/**
	 * 无效单位编码
	 */
	String INVALID_UNIT_CODE = "1001";
	
	String INVALID_BIZID = "1002";
	
	String INVALID_FROM_TYPE = "1003";
	
	String INVALID_REQ_TYPE = "1004";
	
	/**
	 * 镜像失败
	 */
	String CALLBACK_FAILURE = "2001";
	
	//收发文status错误
	String KM_IMISSIVE_STATUS = "10001";
}

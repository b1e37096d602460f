/*
 * Integer error codes grouped by first level, from 200 for a missing field up to the 4000 range
 * for denied access or maintenance.
 */
package com.selnotix.kmss.kms.common.webservice.constant;

/**
 * 错误的设置第一层次 4000 访问权限问题 200 必需的字段为空 300 填入的值不合法或者超过最大限制
 * 
 */
public abstract class ErrorCode {

	public static final int USER_ACCESS_DENIED_CODE = 4000;
	
	public static final int USER_MAINTAIN_DENIED_CODE = 4001;

	public static final int REQUIRED_FIELD_NULL_CODE = 200;

	public static final int INVALID_INPUT_CODE = 300;

	public static final int FIlE_UPLOAD_ERROR_CODE = 400;

}

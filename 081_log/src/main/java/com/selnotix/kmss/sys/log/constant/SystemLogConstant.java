/*
 * Integer result codes for log success fields: quartz codes use -1 for failure and 0 for success,
 * request codes run 0 through 6.
 */
package com.selnotix.kmss.sys.log.constant;

/**
 * 系统日志常量定义
 */
public class SystemLogConstant {
	
	/**
	 * 是否是成功的值
	 */
	public static int FDSUCCESS_QUARTZ_FAIL = -1;
	public static int FDSUCCESS_QUARTZ_SUCCESS = 0;
	
	/**
	 * Shares 0 with FDSUCCESS_QUARTZ_SUCCESS, so a stored 0 alone doesn't show which code set
	 * applies.
	 */
	public static int FDSUCCESS_SUCCESS = 0;
	public static int FDSUCCESS_EXCEPTION_SERVER = 1;
	public static int FDSUCCESS_UNAUTHORIZED_USER = 2;
	public static int FDSUCCESS_ILLEGAL_IP = 3;
	public static int FDSUCCESS_LIMITED_FREQUENT = 4;
	public static int FDSUCCESS_LIMITED_BODY = 5;
	public static int FDSUCCESS_EXCEPTION_REQUEST = 6;
	
}

package com.selnotix.kmss.sys.tag.webservice;

/**
 * Status codes stored as a result's return state: 0 not operated, 1 failed, 2 succeeded.
 */
public interface SysTagWebServiceConstant {
	/**
	 * 操作状态：未操作
	 */
	public static final int RETURN_CONSTANT_STATUS_NOOPT = 0;
	/**
	 * 操作状态：失败
	 */
	public static final int RETURN_CONSTANT_STATUS_FAIL = 1;
	/**
	 * 操作状态：成功
	 */
	public static final int RETURN_CONSTANT_STATUS_SUCESS = 2;
}

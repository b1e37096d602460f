/*
 * Shared codes for the resource module, added to the inherited document constants: the first flow
 * number, request status codes 31 to 33, resource enabled and disabled flags, meeting flags and
 * the continuous-application flag.
 */
package com.selnotix.kmss.km.resource;

import com.selnotix.kmss.constant.SysDocConstant;

public interface ResourceConstant extends SysDocConstant {

	/**
	 * 流水号起始编号
	 */
	public static final Long FLOW_NUMBER_START = new Long(1);
	
	/**
	 * 待处理
	 */
	public static final String STATUS_DRAW = "31";

	/**
	 * 反馈中
	 */
	public static final String STATUS_FEEDBACK = "32";
	
	/**
	 * 已取消
	 */
	public static final String STATUS_CANCEL = "33";
	
	/**
	 * 资源可用
	 */
	public static final String STATUS_RESOURCE_ON = "1";
	
	/**
	 * 资源禁用
	 */
	public static final String STATUS_RESOURCE_OFF = "0";
	/**
	 * 可会议
	 */
	public static final String MEETING_RESOURCE_YES = "1";
	/**
	 * 不可会议
	 */
	public static final String MEETING_RESOURCE_NO = "0";
	/**
	 * 子资源是否可连续申请
	 */
	public static final String RESOURCE_CONTINUE_YES = "true";

	/**
	 * Kept as the text "false" rather than a boolean, so callers must compare strings.
	 */
	public static final String RESOURCE_CONTINUE_NO = "false";
	

}

package com.selnotix.kmss.constant;

/**
 * 文档常量
 */
public interface SysDocConstant {

	/**
	 * The flow number a category starts from when it has no document yet.
	 */
	Long FLOW_NUMBER_START = 0L;
}

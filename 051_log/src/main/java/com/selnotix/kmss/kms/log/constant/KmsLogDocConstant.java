/*
 * Adds a deleted document status and outer or inner data source codes to the document constants it
 * extends.
 */
package com.selnotix.kmss.kms.log.constant;

import com.selnotix.kmss.constant.SysDocConstant;

public interface KmsLogDocConstant extends SysDocConstant {

	/**
	 * 删除
	 */
	public static final String DOC_STATUS_DELETE = "50";
	/**
	 * 外部数据源
	 */
	public final static String DATA_SOURCE_OUTER = "0";
	/**
	 * 内部数据源
	 */
	public final static String DATA_SOURCE_INNER = "1";
}

/*
 * Adds document status codes (wait-publish, a deprecated recycle code, failure) and two sync-scope
 * flags to the shared document constants, all as string codes.
 */
package com.selnotix.kmss.kms.common.constant;

import com.selnotix.kmss.constant.SysDocConstant;

public interface KmsDocConstant extends SysDocConstant {

	public static final String DOC_STATUS_WAIT_PUBLISH = "25";

	@Deprecated
	public static final String DOC_STATUS_RECYCLE = "50";

	public static final String DOC_STATUS_FAILURE = "60";

	// ------------新版认证找回相关参数
	/**
	 * 同步所有用户
	 */
	public static final String HIEZ_SYNC_ALL = "0";


	/**
	 * 同步已经保存的用户
	 */
	public static final String HIEZ_SYNC_ICRR = "1";
}

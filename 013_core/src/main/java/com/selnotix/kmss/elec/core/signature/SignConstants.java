/*
 * Two-digit string codes for the overall signing-task status. SignatureConstants reuses the same
 * strings with other meanings: 01 means signing here, but signed there.
 */
package com.selnotix.kmss.elec.core.signature;

public interface SignConstants {

	public final static String TASK_STATUS_NEED_SIGN = "00"; // 待签署

	public final static String TASK_STATUS_SIGNING = "01"; // 签署中

	public final static String TASK_STATUS_ABORT = "02"; // 撤回

	public final static String TASK_STATUS_FINISHED = "03"; // 完成
}

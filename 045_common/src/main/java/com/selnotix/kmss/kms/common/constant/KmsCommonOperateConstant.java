/*
 * String constants naming the recycle-bin log operations (recycle, recover, delete, clear), plus a
 * right-arrow separator with a space on each side.
 */
package com.selnotix.kmss.kms.common.constant;

public interface KmsCommonOperateConstant {
	public final static String RECYCLELOG_OPERATE_RECYCLE = "recycle";

	public final static String RECYCLELOG_OPERATE_RECOVER = "recover";
	
	public final static String RECYCLELOG_OPERATE_DELETE = "delete";
	
	public final static String RECYCLELOG_OPERATE_CLEAR = "clear";
	
	public final static String SPLIT_CHAR_RIGHT_ARROW = " > ";
}

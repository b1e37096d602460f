/*
 * Declares the status codes a help request can carry (0 unsolved, 1 best answer chosen, 2 ended)
 * and the module's package-name string.
 */
package com.selnotix.kmss.kms.ask.constant;

public interface KmsAskConstant {

	/**
	 * 求助状态-已选最佳答案
	 */
	public static final int ASK_STATUS_BEST = 1;

	/**
	 * 求助状态-未解决
	 */
	public static final int ASK_STATUS_UNSOVED = 0;

	/**
	 * 求助状态-已结束
	 */
	public static final int ASK_STATUS_END = 2;

	/**
	 * 模块名称
	 */
	public static final String ASK_MAIN_MODELNAME = "com.selnotix.kmss.kms.ask";
}

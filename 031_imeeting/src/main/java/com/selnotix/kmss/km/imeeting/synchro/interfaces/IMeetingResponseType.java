package com.selnotix.kmss.km.imeeting.synchro.interfaces;

/**
 * 响应类型
 * 
 *
 */
public enum IMeetingResponseType {

	ACCEPT, // 接受

	DECLINE, // 拒绝

	/**
	 * Constants are matched by name, so renaming UNKNOW changes name() and valueOf().
	 */
	UNKNOW, // 未响应

	TENTATIVE;  // 待定
}

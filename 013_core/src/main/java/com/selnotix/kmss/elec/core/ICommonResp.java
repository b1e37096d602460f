/*
 * Common response contract: code and message, constants for 200/OK and 500, and a data payload
 * whose type the caller chooses.
 */
package com.selnotix.kmss.elec.core;

// 响应返回的公共参数
public interface ICommonResp {

	public static final String CODE_OK = "200", MSG_OK = "OK",
			CODE_ERR = "500";

	String getCode();

	void setCode(String code);

	String getMsg();

	void setMsg(String msg);

	<T> T getData();
}

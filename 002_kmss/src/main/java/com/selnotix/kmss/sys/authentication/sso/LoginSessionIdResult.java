/*
 * Plain data holder with no logic. result starts false and sessionId null, so a fresh instance
 * reads as a failure until setResult(true) is called.
 */
package com.selnotix.kmss.sys.authentication.sso;

/**
 * 单点登录接口的返回结果：result为是否成功，失败时errorMsg为原因
 */
public class LoginSessionIdResult {

	private boolean result;

	private String errorMsg;

	/**
	 * 会话令牌
	 */
	private String sessionId;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}

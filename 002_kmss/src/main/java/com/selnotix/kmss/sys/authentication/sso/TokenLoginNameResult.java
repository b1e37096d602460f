/*
 * Plain data holder with no logic. result starts false and loginName null, so an instance nobody
 * filled in reads as a failed lookup.
 */
package com.selnotix.kmss.sys.authentication.sso;

/**
 * 单点登录接口的返回结果：result为是否成功，失败时errorMsg为原因
 */
public class TokenLoginNameResult {

	private boolean result;

	private String errorMsg;

	/**
	 * 登录名（getTokenUserMsg时为用户信息JSON）
	 */
	private String loginName;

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

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

}

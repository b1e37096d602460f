/*
 * Authentication failure that carries an error code alongside its message.
 */
package com.selnotix.kmss.sys.authentication.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * 登录认证失败，附带错误码（如error.auth.loginCode），供REST登录应答使用
 */
public class KmssLoginAuthenticationException extends AuthenticationException {

	private static final long serialVersionUID = 4310947219438391925L;

	/**
	 * Kept apart from the message, so callers can branch on the code without parsing text.
	 */
	private final String code;

	public KmssLoginAuthenticationException(String msg, String code) {
		super(msg);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}

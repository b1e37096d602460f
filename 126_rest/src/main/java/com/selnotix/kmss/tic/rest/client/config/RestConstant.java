/*
 * Holds regex patterns whose escaped braces match the literal {CORPID}, {CORPSECRET} and
 * {ACCESSTOKEN} placeholders, plus the key for storing an access token.
 */
package com.selnotix.kmss.tic.rest.client.config;

public class RestConstant {

	/**
	 * 替换企业ID
	 */
	public static final String REP_CORPID = "\\{CORPID\\}";

	/**
	 * 替换企业密钥
	 */
	public static final String REP_CORPSECRET = "\\{CORPSECRET\\}";

	/**
	 * 替换AccessToken
	 */
	public static final String REP_ACCESSTOKEN = "\\{ACCESSTOKEN\\}";
	
	/**
	 * 存储AccessToken
	 */
	public static final String PARAM_ACCESSTOKEN = "ACCESSTOKEN";
}

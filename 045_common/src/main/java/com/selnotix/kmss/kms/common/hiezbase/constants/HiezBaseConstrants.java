/*
 * Holds shared string constants: response codes and messages, the header names for app id, expiry
 * and token, and a default token expiry of "3".
 */
package com.selnotix.kmss.kms.common.hiezbase.constants;

public class HiezBaseConstrants {
    /***
     * 状态码
     */
	public static final String CODE_SUCCESS = "200";

	public static final String CODE_FAILURE = "401";

	public static final String MESSAGE_FAILURE = "failure";

	public static final String MESSAGE_SUCCESSS = "success";

	// 头部信息中的 keyId名称
	public static final String HEARD_APP_ID = "appId";

	// 头部信息中的 时效的key
	public static final String HEARD_EXPIRES = "expires";

	public static final String HEARD_TOKEN = "token";

	/**
	 * token 默认过期时间
	 */
	public static final String DEFAULT_EXPRES = "3";


	/**
	 * These key names repeat the values of the same-named keys in AbsConfigConstants.
	 */
	public static final String KEY_ENABLE = "enable";

	public static final String KEY_APP_NAME = "appName";

	public static final String KEY_APP_ID = "appId";

	public static final String KEY_APP_KEY = "appKey";

	public static final String KEY_EXPRES = "expres";

}

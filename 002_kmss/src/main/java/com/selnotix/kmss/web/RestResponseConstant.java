/*
 * Holds authentication error codes, each formed as error.auth. plus a reason, such as
 * error.auth.badCredentials.
 */
package com.selnotix.kmss.web;

public class RestResponseConstant {

    static final String ERROR_CODE_AUTH = "error.auth.";

    /**
     * 用户名或者密码错误
     */
    public static final String ERROR_CODE_BAD_CREDENTIALS = ERROR_CODE_AUTH + "badCredentials";

    /**
     * 登录需要验证码
     */
    public static final String ERROR_CODE_LOGIN_CODE = ERROR_CODE_AUTH + "loginCode";
}

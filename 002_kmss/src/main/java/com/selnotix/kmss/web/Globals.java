package com.selnotix.kmss.web;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Manifest constants for commonly used attribute, parameter and URL names.
 */

public class Globals implements Serializable {

    /**
     * Kept fixed so serialized forms stay compatible. The class holds only static constants, so
     * instances carry no state.
     */
    private static final long serialVersionUID = 38246923659355L;

    public static final String DEFAULT_CHARSET_UTF8 = "UTF-8";

    /**
     * The request scope attribute under which an <code>ActionMessages</code>
     * object containing the current error messages for an action request is
     * stored.
     */
    public static final String ERROR_KEY = "com.selnotix.kmss.web.action.ERROR";

    /**
     * The request scope attribute under which an <code>Exception</code> that
     * has been passed to our exception handling logic is stored.
     */
    public static final String EXCEPTION_KEY = "com.selnotix.kmss.web.action.EXCEPTION";

    /**
     * The session scope attribute under which the currently selected
     * <code>Locale</code> object for each user is stored.
     */

    public static final String LOCALE_KEY = "com.selnotix.kmss.web.action.LOCALE";
    /**
     * Not the same as MESSAGES_KEY below. The names differ by one letter but map to different
     * attribute strings.
     */
    public static final String MESSAGE_KEY = "com.selnotix.kmss.web.action.ACTION_MESSAGE";

    /**
     * The request scope attribute under which an <code>ActionMessages</code>
     * object containing the current informational messages for an action
     * request is stored.
     */
    public static final String MESSAGES_KEY = "com.selnotix.kmss.web.action.MESSAGE";

    /**
     * The session scope attribute under which the transaction token for each
     * user is stored.
     */
    public static final String TRANSACTION_TOKEN_KEY = "com.selnotix.kmss.web.action.TOKEN";

    public static final String XHTML_KEY = "com.selnotix.kmss.web.globals.XHTML";

    /**
     * 系统默认语言标识的请求参数名.
     */
    public static final String LANGUAGE_PARAMETER_NAME = "j_lang";

    public static final String USER_AGENT = "User-Agent";

    public static final String USERNAME_PARAMETER_NAME = "j_username";

    public static final String PASSWORD_PARAMETER_NAME = "j_password";

    public static final String ACEGI_LOGIN_URL = "/j_acegi_security_check";

    public static final String LOGOUT_JSP = "/logout.jsp";

    public static final String REDIRECT_TO_KEY = "j_redirectto";

    public static final String ACCESS_DENIED_403 = "SPRING_SECURITY_403_EXCEPTION";

    /**
     * Same string as SPRING_SECURITY_LAST_EXCEPTION_KEY, so both constants name one attribute.
     */
    public static final String AUTHENTICATION_EXCEPTION = "SPRING_SECURITY_LAST_EXCEPTION";

    public static final String SPRING_SECURITY_CONTEXT_KEY = "SPRING_SECURITY_CONTEXT";

    public static final String REMEMBER_ME_COOKIE_KEY = "remember-me";

    public static final String SPRING_SECURITY_LAST_USERNAME_KEY = "SPRING_SECURITY_LAST_USERNAME";

    public static final String SPRING_SECURITY_TARGET_URL_KEY = "SPRING_SECURITY_TARGET_URL";

    public static final String SPRING_SECURITY_LAST_EXCEPTION_KEY = "SPRING_SECURITY_LAST_EXCEPTION";

    public static final String SPRING_SECURITY_AUTHENTICATION_RESULT_MESSAGE = "SPRING_SECURITY_AUTHENTICATION_RESULT_MESSAGE";

    public static final String API_URL_PREFIX = "api";

    public static final String API_URL_ANT_PATTERN = "/" + API_URL_PREFIX
            + "/**";

    public static final String DATA_URL_PREFIX = "data";

    public static final String DATA_URL_ANT_PATTERN = "/" + DATA_URL_PREFIX
            + "/**";

    /**
     * "/api/sysOrg/person/list" matches with groups "sysOrg" and "person". "/api/sysOrg/person"
     * does not match, because the second group must be followed by "/". A segment containing "-"
     * or "." never matches.
     */
    public static final String API_PATH_REG_PATTERN_STRING = "^/" + API_URL_PREFIX + "/([0-9a-zA-Z_]{1,})/([0-9a-zA-Z_]{1,})/.*";

    /**
     * Compiled once and shared; a compiled Pattern is immutable and thread-safe.
     */
    public static final Pattern API_PATH_REG_PATTERN = Pattern.compile(API_PATH_REG_PATTERN_STRING);

    public static final String RESPONSE_IN_REQUEST_KEY = "__ResponseInRequest__";
}

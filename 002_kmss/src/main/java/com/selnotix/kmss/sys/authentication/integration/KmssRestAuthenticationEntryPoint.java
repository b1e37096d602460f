/*
 * Answers a failed authentication with a JSON error body written straight to the response. The
 * error code and message default to bad credentials, and a KmssLoginAuthenticationException
 * replaces them with its own code and message. A LockedException, or an enabled lock policy, adds
 * lock details to a data map. Everything is wrapped by RestResponse.error and serialised with
 * Jackson.
 */
package com.selnotix.kmss.sys.authentication.integration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnotix.kmss.sys.authentication.exception.KmssLoginAuthenticationException;
import com.selnotix.kmss.sys.authentication.user.LoginConfig;
import com.selnotix.kmss.sys.authentication.util.AccountStrategyUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.RestResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

public class KmssRestAuthenticationEntryPoint implements
        AuthenticationEntryPoint {

    /**
     * Names the request parameter used to find the login person for lock lookups. It defaults to
     * j_username and can be changed through the setter.
     */
    private String usernameParameterName = "j_username";

    public void setUsernameParameterName(String usernameParameterName) {
        this.usernameParameterName = usernameParameterName;
    }

    /**
     * Reused for every call instead of creating a new mapper per response.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public void commence(HttpServletRequest request,
            HttpServletResponse response, AuthenticationException authException)
            throws IOException {

        Map<String, Object> errorData = new HashMap<String, Object>();
        Object needValidationCode = request.getSession()
                .getAttribute("need_validation_code");
        // The validation-code flag is copied only when the session value is exactly "yes".
        if ("yes".equals(needValidationCode)) {
            errorData.put("need_validation_code",
                    needValidationCode);
        }

        String errorCode = "error.auth.badCredentials";
        String errorMsg = ResourceUtil
                .getString(request.getSession(), errorCode);
        // Branch order matters here. A KmssLoginAuthenticationException wins even when locking is
        // enabled, and the remaining-attempts count is added only when neither of the specific
        // exceptions applies.
        if (authException instanceof KmssLoginAuthenticationException) {
            errorMsg = authException.getMessage();
            errorCode = ((KmssLoginAuthenticationException) authException)
                    .getCode();
        } else if (authException instanceof LockedException) {
            // 帐号锁定
            errorData.put("account_locked", Boolean.valueOf(true));
            // The lock time looked up for the login person is reported as account_release_time.
            int time = LoginConfig
                    .lockTime(AccountStrategyUtil
                            .getLoginPerson(
                                    request,
                                    usernameParameterName));
            errorData.put("account_release_time", time);
            errorMsg = authException.getMessage();
        } else if (LoginConfig.getLOCK_ENABLED()) {
            int errorTimes = AccountStrategyUtil
                    .getLoginErrorTimes(
                            request,
                            usernameParameterName);
            // For example, LOCK_TIMES 5 with 3 recorded errors gives a remain value of 2. With no
            // recorded errors, nothing is added.
            if (errorTimes > 0) {
                int remain = (LoginConfig.getLOCK_TIMES() - errorTimes);
                errorData
                        .put("account_lock_remain", remain);
            }
        }

        // When nothing was collected, RestResponse.error receives null in place of an empty map.
        if (errorData.isEmpty()) {
            errorData = null;
        }
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().println(
                mapper.writeValueAsString(RestResponse.error(
                        errorCode,
                        errorMsg, errorData)));
        // Closing the writer commits the response, so nothing later can add to it.
        response.getWriter().close();
    }

}

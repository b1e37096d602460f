/*
 * Declares three token checks that each return an int result, taking a validator context, an HTTP
 * request, or a servlet request with an auth tag.
 */
package com.selnotix.kmss.sys.authentication.sysDatamng;

import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public interface IAuthSysDatamngAuthCodeService {

	int checkToken(ValidatorRequestContext context);


	int checkToken(HttpServletRequest request);


	int checkAuthTagToken(ServletRequest servletRequest, String authTag);

}

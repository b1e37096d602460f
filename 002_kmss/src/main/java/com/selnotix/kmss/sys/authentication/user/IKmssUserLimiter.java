/*
 * Contract that returns a session count for a Spring Security Authentication.
 */
package com.selnotix.kmss.sys.authentication.user;

import org.springframework.security.core.Authentication;

public interface IKmssUserLimiter {
	int getSessionCount(Authentication authentication);
}

/*
 * Decides how many concurrent sessions an authentication may hold: anonymous KMSSUser principals
 * get one configurable limit, and every other principal gets the general default.
 */
package com.selnotix.kmss.sys.authentication.session;

import com.selnotix.kmss.sys.authentication.session.registry.KmssSessionRegistryUtils;
import com.selnotix.kmss.sys.authentication.user.IKmssUserLimiter;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;

public class KmssDefaultUserLimiter implements IKmssUserLimiter{

	private final Logger logger = LoggerFactory.getLogger(
			KmssDefaultUserLimiter.class);

	/**
	 * Limit returned for anonymous users; the -1 default is passed through unchanged to the
	 * caller.
	 */
	private int defaultMaximumSessionsForAnonymous = -1;

	/**
	 * Limit for every non-anonymous principal, including principals that are not KMSSUser
	 * instances or are null.
	 */
	private int defaultMaximumSessions = 1;

	public void setDefaultMaximumSessionsForAnonymous(
			int defaultMaximumSessionsForAnonymous) {
		this.defaultMaximumSessionsForAnonymous = defaultMaximumSessionsForAnonymous;
	}

	public void setDefaultMaximumSessions(int defaultMaximumSessions) {
		this.defaultMaximumSessions = defaultMaximumSessions;
	}

	@Override
	public int getSessionCount(Authentication authentication) {
		// Starts from the general default; with the default settings, a named user gets 1 and an
		// anonymous user gets -1.
		int count = defaultMaximumSessions;

		Object principal = KmssSessionRegistryUtils.obtainPrincipalFromAuthentication(
				authentication);
		if (principal instanceof KMSSUser) {
			KMSSUser u = (KMSSUser) principal;
			if (u.isAnonymous()) {
				count = defaultMaximumSessionsForAnonymous;
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Use defaultMaximumSessions " + defaultMaximumSessions
						+ " for unknown principal:" + principal);
			}
		}

		return count;
	}

}

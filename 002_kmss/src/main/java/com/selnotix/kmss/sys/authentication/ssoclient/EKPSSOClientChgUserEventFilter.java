/*
 * Compares the user in Spring Security's context with the current user in EKPSSOUserData on every
 * request and, when they differ, records the new user and credentials with changeCurrentUser
 * before continuing the chain. An absent authentication and an anonymous user both count as no
 * user (null), so logging out shows up as a change to null.
 */
package com.selnotix.kmss.sys.authentication.ssoclient;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.util.ObjectUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 用户身份变化事件：当前认证用户与EKPSSOUserData中的用户不一致时，通知用户改变
 */
public class EKPSSOClientChgUserEventFilter implements Filter {

	private static final Logger logger = LoggerFactory
			.getLogger(EKPSSOClientChgUserEventFilter.class);

	public void destroy() {

	}

	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		// 在过滤器链中触发SSO用户改变事件
		Authentication finalAuth = SecurityContextHolder.getContext()
				.getAuthentication();
		String newUser = null;
		Object newCredentials = null;
		if (finalAuth != null) {
			// The principal must be a KMSSUser; any other type makes this cast throw.
			KMSSUser kuser = (KMSSUser) finalAuth.getPrincipal();
			kuser.getPerson();
			// Anonymous is mapped to null so it compares equal to a logged-out state.
			newUser = kuser.isAnonymous() ? null : kuser.getUsername();
			if (newUser != null) {
				// Credentials are taken only for a named user and stay null otherwise.
				newCredentials = finalAuth.getCredentials();
			}
		}
		EKPSSOUserData userData = EKPSSOUserData.getInstance();
		String currentUsername = userData.getCurrentUsername();
		if (!ObjectUtil.equals(newUser, currentUsername)) {
			// Losing the user is logged at warn level, gaining or switching a user only at debug.
			if (newUser == null) {
				if (logger.isWarnEnabled()) {
					logger.warn("触发SSO用户改变事件：" + userData.getCurrentUsername()
							+ " -> " + newUser);
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("触发SSO用户改变事件："
							+ userData.getCurrentUsername() + " -> " + newUser);
				}
			}
			userData.changeCurrentUser(newUser, newCredentials);
		}

		chain.doFilter(req, res);
	}

	public void init(FilterConfig config) throws ServletException {

	}

}

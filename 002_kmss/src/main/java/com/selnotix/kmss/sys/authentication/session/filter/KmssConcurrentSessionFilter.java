/*
 * Servlet filter that, when session management is enabled in configuration, checks each request
 * from a locally authenticated user against the Spring Security session registry. If the registry
 * marks the session as expired for the same user, the filter invalidates it, stores the last
 * username and a credentials-expired error in a fresh session, clears the security context and
 * optionally redirects instead of continuing the chain. Otherwise it refreshes the last-request
 * time and passes the request on; requests with no session, another login type or a registry entry
 * for a different user pass straight through.
 */
package com.selnotix.kmss.sys.authentication.session.filter;

import com.selnotix.kmss.sys.authentication.CredentialCache;
import com.selnotix.kmss.sys.authentication.session.registry.KmssSessionRegistryUtils;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.util.Assert;
import org.springframework.web.filter.GenericFilterBean;

public class KmssConcurrentSessionFilter extends GenericFilterBean {

	/**
	 * Values compared with KMSSUser.getFdVerification(); only LOCAL triggers the concurrency
	 * check.
	 */
	public static final String LOGIN_TYPE_SSO = "SSO";
	public static final String LOGIN_TYPE_LOCAL = "LOCAL";

	protected final SessionRegistry sessionRegistry;
	protected final Logger logger = LoggerFactory.getLogger(
			KmssConcurrentSessionFilter.class);
	private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();
	/**
	 * When false, an expired session is still cleaned up, but the response gets no redirect and
	 * the chain is not continued.
	 */
	private boolean redirectIfExpired = true;
	/**
	 * Redirect target for kicked-out local sessions, returned by determineExpiredUrl.
	 */
	private String localExpiredUrl;

	public void setRedirectStrategy(RedirectStrategy redirectStrategy) {
		Assert.isTrue(redirectStrategy != null, "redirectStrategy cannot be null.");
		this.redirectStrategy = redirectStrategy;
	}

	public void setRedirectIfExpired(boolean redirectIfExpired) {
		this.redirectIfExpired = redirectIfExpired;
	}

	public void setLocalExpiredUrl(String localExpiredUrl) {
		this.localExpiredUrl = localExpiredUrl;
	}

	public KmssConcurrentSessionFilter(SessionRegistry sessionRegistry) {
		this.sessionRegistry = sessionRegistry;
	}

	@Override
	public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// Passing false avoids creating a session for requests that have none.
		HttpSession session = httpRequest.getSession(false);

		// The flag is read on each request; any value other than exactly "true" disables the
		// check.
		boolean concurrentEnable = "true".equals(ResourceUtil
				.getKmssConfigString("session.manage.enabled"));
		if (!concurrentEnable || session == null) {// 没开启检测或没有会话
			chain.doFilter(request, response);
			return;
		}

		Authentication preAuth = getAuthentication();
		String fdVerification = null;
		String prePrincipal = null;
		KMSSUser user = null;
		if (preAuth != null) {
			// Assumes an authenticated principal is always a KMSSUser.
			user = (KMSSUser) preAuth.getPrincipal();
			fdVerification = user.getFdVerification();
			prePrincipal = KmssSessionRegistryUtils
					.obtainUserIdFromAuthentication(preAuth);
		}

		// 只在本地认证中开启并发会话检测
		if (LOGIN_TYPE_LOCAL.equals(fdVerification)) {
			SessionInformation info = sessionRegistry.getSessionInformation(
					session.getId());
			if (info != null) {
				// 对比principal是否发生变化
				String curPrincipal = KmssSessionRegistryUtils
						.obtainUserIdFromAuthentication(info.getPrincipal());
				// Compares user ids, so a session reused by a different user is only logged and
				// never expired here.
				if (curPrincipal.equals(prePrincipal)) {
					if (info.isExpired()) { // 被踢出了系统
						if (logger.isDebugEnabled()) {
							logger.debug("Be able to invalidate session["
									+ session.getId() + "], for principal:{"
									+ info.getPrincipal() + "}, lastRequest time:"
									+ info.getLastRequest());
						}

						// Cleanup runs before the redirect, and the return skips the rest of the
						// chain whether or not a redirect is sent.
						processExpired(httpRequest, httpResponse, session, info);

						if (redirectIfExpired) {
							String expUrl = determineExpiredUrl(httpRequest, info);
							sendRedirect(httpRequest, httpResponse, expUrl);
						}

						return;
					} else {
						// Keeps the registry's last-request time current for a live session.
						this.sessionRegistry.refreshLastRequest(info.getSessionId());
					}
				} else {
					if (logger.isInfoEnabled()) {
						logger.info("For session[" + session.getId()
								+ "], principal has bean changed from "
								+ prePrincipal + " to " + curPrincipal);
					}
				}
			}
		}

		chain.doFilter(request, response);
	}

	private Authentication getAuthentication() {
		if (SecurityContextHolder.getContext() != null) {
			return SecurityContextHolder.getContext().getAuthentication();
		}
		return null;
	}

	/**
	 * Ignores its arguments; subclasses can override it to pick a URL per request or session.
	 */
	protected String determineExpiredUrl(HttpServletRequest request,
			SessionInformation info) {
		return localExpiredUrl;
	}

	protected void sendRedirect(HttpServletRequest request,
			HttpServletResponse response, String url) throws IOException {
		redirectStrategy.sendRedirect(request, response, url);
	}

	protected void processExpired(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, HttpSession preSession,
			SessionInformation info) {
		// The message is resolved from the old session before that session is invalidated below.
		String msg = ResourceUtil.getString(preSession,
				"login.error.user.kicked");

		Authentication authentication = getAuthentication();
		// Credentials of tokens other than username/password tokens are cached under the user name
		// before the session is dropped.
		if (!(authentication instanceof UsernamePasswordAuthenticationToken))
			CredentialCache.getInstance().set(authentication.getCredentials(), authentication.getName());
		KmssSessionRegistryUtils.invalidateSessionQuietly(preSession);


		// The old session is gone, so this creates a new one to carry the last username and the
		// error to later requests.
		HttpSession session = httpRequest.getSession();
		// 放入最后一次的登录名
		if(authentication != null) {
			KMSSUser user = (KMSSUser)authentication.getPrincipal();
			session.setAttribute("SPRING_SECURITY_LAST_USERNAME", user.getUsername());
		}


		session.setAttribute("SPRING_SECURITY_LAST_EXCEPTION", new CredentialsExpiredException(msg));
        // Clearing both the authentication and the holder means later code on this thread sees no
        // logged-in user.
        SecurityContext context = SecurityContextHolder.getContext(); //获取当前用户上下文
        context.setAuthentication(null); //清除上下文的认证信息
        SecurityContextHolder.clearContext();
	}
}

/*
 * Logs a user in without a password prompt. The public doAutoLogin overloads funnel into one
 * private method. That method rejects credentials recorded as invalid in CredentialCache and loads
 * the user by username, keyword or id. It then builds an EKPAuthenticationToken with the
 * configured key, stores it in the security context and the session, and publishes an
 * InteractiveAuthenticationSuccessEvent. doLogout reverses this and records non-password
 * credentials as invalid. hasLogin and getCurrentUserLoginName recognise only
 * EKPAuthenticationToken logins.
 */
package com.selnotix.kmss.sys.authentication;

import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authentication.session.registry.KmssSessionRegistryUtils;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.KMSSUserAuthInfoCache;
import com.selnotix.kmss.sys.authentication.user.validate.Config;
import com.selnotix.kmss.util.CookieHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * 自动登录辅助类
 * 
 * 
 */
public class AutoLoginHelper {

	protected static final Logger logger = LoggerFactory.getLogger(AutoLoginHelper.class);

	/**
	 * Must be an IKmssUserDetailsService, because getUserDetails casts it for every lookup.
	 */
	private UserDetailsService userDetailsService;

	/**
	 * Key passed to every EKPAuthenticationToken built here.
	 */
	private String key;

	/**
	 * Optional; when unset, success events go to the Spring application context instead.
	 */
	private ApplicationEventPublisher eventPublisher;

	/**
	 * 用于内部可以直接获取内部信息登录
	 * 
	 * @param keyword 用户登录名
	 * @param session
	 * @return
	 */
	public String doAutoLogin(String keyword, HttpSession session) {
		// A null type makes getUserDetails load the user by username.
		return doAutoLogin(keyword, null, session);
	}

	/**
	 * 用于内部可以直接获取内部信息登录
	 * 
	 * @param keyword
	 * @param type
	 * @param session
	 * @return
	 */
	public String doAutoLogin(String keyword, String type,
			HttpSession session) {
		return doAutoLogin(keyword, null, type, session);
	}

	/**
	 * 返回新的认证对象
	 * 
	 * @param curAuth
	 * @param session
	 * @return
	 */
	public String doAutoLogin(Authentication curAuth, HttpSession session) {
		return doAutoLogin(curAuth, null, session);
	}

	/**
	 * 返回新的认证对象
	 * 
	 * @param curAuth
	 * @param type
	 * @param session
	 * @return
	 */
	public String doAutoLogin(Authentication curAuth, String type,
			HttpSession session) {
		// The current name and credentials are reused, so those credentials are checked against
		// the invalid-credential cache and carried into the new token.
		if (curAuth == null) {
			return null;
		}
		return doAutoLogin(curAuth.getName(), curAuth.getCredentials(), type,
				session);
	}

	/**
	 * 返回新的认证对象
	 * 
	 * @param keyword
	 * @param credentials
	 * @param type
	 * @param session
	 * @return
	 */
	private String doAutoLogin(String keyword, Object credentials, String type,
			HttpSession session) {
		// 验证凭据是否已经缓存在已失效列表中
		if (isInvalidCredential(credentials)) {
			if (logger.isWarnEnabled()) {
				logger.warn(
						new StringBuilder("The username [").append(keyword)
								.append("]'s credentials are marked as invalid, cannnot login. ")
								.toString());
			}
			// Null means no login happened; the security context and session are left unchanged.
			return null;
		}
		// Also null for an unknown user, because getUserDetails catches UsernameNotFoundException
		// and returns null.
		UserDetails userDetails = getUserDetails(keyword, type);
		if (userDetails == null) {
			return null;
		}
		// 保持验证方式的一致
		Authentication preAuth = SecurityContextHolder.getContext().getAuthentication();
		if (preAuth != null) {
			KMSSUser preUser = (KMSSUser) preAuth.getPrincipal();
			// When the same user is already logged in, the earlier verification value is copied,
			// so logging in again keeps it. Both casts require the previous principal and the
			// loaded user to be KMSSUser.
			if (preUser.getUsername().equals(userDetails.getUsername())) {
				KMSSUser user = KMSSUser.class.cast(userDetails);
				user.setFdVerification(preUser.getFdVerification());
			}
		}
		Authentication authentication = new EKPAuthenticationToken(key,
				userDetails, userDetails.getAuthorities(), credentials);
		SecurityContextHolder.getContext().setAuthentication(authentication);
		// Spring Security's session-based context storage reads this attribute name, so the new
		// login carries into later requests of the session.
		session.setAttribute("SPRING_SECURITY_CONTEXT",
				SecurityContextHolder.getContext());
		InteractiveAuthenticationSuccessEvent event = new InteractiveAuthenticationSuccessEvent(authentication, getClass());
		if (eventPublisher != null) {
			eventPublisher.publishEvent(event);
		} else {
			SpringBeanUtil.getApplicationContext().publishEvent(event);
		}
		// The result is the login name held by the new token.
		return authentication.getName();
	}

	/**
	 * 判断凭据是否已经无效
	 * 
	 * @param obj
	 * @return
	 */
	private boolean isInvalidCredential(Object obj) {
		// Null counts as valid. A collection is invalid only when it is non-empty and every
		// element, as a string, is cached as invalid. For example, [a, b] with only a cached is
		// valid, while [a] with a cached is invalid.
		if (obj == null) {
			return false;
		}
		if (obj instanceof Collection) {
			Collection col = Collection.class.cast(obj);
			if (col.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("The credential is empty, same as valid.");
				}
				return false; // same as valid
			}
			String credential;
			for (Iterator it = col.iterator(); it.hasNext();) {
				credential = String.valueOf(it.next());
				if (!CredentialCache.getInstance()
						.isInvalidCredential(credential)) {
					if (logger.isDebugEnabled()) {
						logger.debug("The credential [PROTECTED] isvalid.");
					}
					return false;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("The credential [PROTECTED] is invalid.");
					}
				}
			}
			return true;
		} else {
			// Non-collection values are checked by their String.valueOf form, the same form
			// CredentialCache.set stores for plain values.
			String credential = String.valueOf(obj);
			if (!CredentialCache.getInstance()
					.isInvalidCredential(credential)) {
				if (logger.isDebugEnabled()) {
					logger.debug("The credential [PROTECTED] is valid.");
				}

				return false;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("The credential [PROTECTED] is invalid.");
			}

			return true;
		}
	}

	private UserDetails getUserDetails(String keyword, String type) {
		UserDetails userDetails = null;
		try {
            // "keyword" and "id" select those lookups; any other type, null included, loads by
            // username.
            if("keyword".equals(type)) {
                userDetails = ((IKmssUserDetailsService)userDetailsService).loadUserByUserKeyword(keyword);
            }else if("id".equals(type)) {
                userDetails = ((IKmssUserDetailsService)userDetailsService).loadUserByUserId(keyword);
            }else {
                userDetails = ((IKmssUserDetailsService)userDetailsService).loadUserByUsername(keyword);
            }
			// Locale errors are only logged, so a loaded user is still returned, possibly without
			// a locale set here.
			try {
				if (userDetails != null && userDetails instanceof KMSSUser) {
					HttpServletRequest request = Plugin.currentRequest();
					if (request != null) {
						// Locale order: j_lang request parameter, then j_lang cookie, then the
						// session locale, then the locale of the SelnotixLangUser request
						// attribute.
						String j_lang = request.getParameter("j_lang");
						if (StringUtil.isNull(j_lang)) {
							j_lang = CookieHelper.getCookie(request, "j_lang");
						}
						Locale locale = ResourceUtil.getLocale(j_lang);
						HttpSession session = request.getSession(false);
						if (locale == null && session != null) {
							locale = (Locale) session.getAttribute("com.selnotix.kmss.web.action.LOCALE");
						}
						if (locale == null) {
							KMSSUser user = (KMSSUser) request.getAttribute("SelnotixLangUser");
							// A missing SelnotixLangUser attribute throws here and ends in the
							// inner catch, which only logs.
							locale = user.getLocale();
						}
						((KMSSUser) userDetails).setLocale(locale);
						// Saving the chosen locale lets later calls find it at the session step
						// when no j_lang is given.
						if (session != null) {
							session.setAttribute("com.selnotix.kmss.web.action.LOCALE", locale);
						}
					}
				}
			} catch (Exception e) {
				logger.error(e.toString());
			}
		} catch (UsernameNotFoundException unf) {
			// An unknown user is only logged, and the method goes on to return null.
			logger.warn(new StringBuilder("自动登录EKP失败！[keyword=").append(keyword)
					.append("]").toString());
		}
		return userDetails;
	}

	/**
	 * 判断用户是否已经登录
	 * 
	 * @return
	 */
	public boolean hasLogin() {
		Authentication authentication = SecurityContextHolder.getContext()
				.getAuthentication();

		// Only logins made with EKPAuthenticationToken count; any other Authentication type
		// returns false.
		if (authentication != null
				&& authentication instanceof EKPAuthenticationToken) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取当前session用户登录名
	 * 
	 * @return
	 */
	public String getCurrentUserLoginName() {
		Authentication authentication = SecurityContextHolder.getContext()
				.getAuthentication();
		if (authentication != null
				&& authentication instanceof EKPAuthenticationToken) {
			return authentication.getName();
		} else {
			return null;
		}
	}

	/**
	 * 用户登出
	 * 
	 * @param request
	 * @param response
	 */
	public void doLogout(HttpServletRequest request,
			HttpServletResponse response) {
		// 清除cookie
		Cookie terminate = new Cookie("remember-me", null);
		// A max age of 0 tells the browser to delete the remember-me cookie.
		terminate.setMaxAge(0);
		response.addCookie(terminate);
		// 清除session
		HttpSession session = request.getSession(false);
		if (session != null) {
			// Read before the context is cleared, so its credentials and user id are still
			// available for the cleanup below.
			Authentication authed = SecurityContextHolder.getContext().getAuthentication();
			// 标记用户手动退出
			if (request.getRequestURI() != null && request.getRequestURI().endsWith("/logout.jsp")) {
				// Only a logout reached through logout.jsp is marked as made by the user.
				session.setAttribute(Config.CONFIG_LOGOUT_TYPE, "true");
			}
			// 注销
			SecurityContextHolder.getContext().setAuthentication(null);
			// 剔除第三方单点登录的凭证信息
			if (authed != null && !(authed instanceof UsernamePasswordAuthenticationToken)
					&& authed.getCredentials() != null) {
				// Password logins are skipped. Any other credentials are recorded with the user
				// name, so isInvalidCredential refuses them in later auto logins while the entry
				// lasts.
				CredentialCache.getInstance().set(authed.getCredentials(), authed.getName());
			}
			// 登出 移除热更新权限缓存数据
			if (authed != null) {
				// Requires the principal to be a KMSSUser.
				KMSSUser kmssUser = (KMSSUser) authed.getPrincipal();
				KMSSUserAuthInfoCache.getInstance().remove(kmssUser.getUserId());
			}
			KmssSessionRegistryUtils.invalidateSessionQuietly(session);
		}
	}

	public void setUserDetailsService(UserDetailsService authenticationDao) {
		this.userDetailsService = authenticationDao;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setApplicationEventPublisher(
			ApplicationEventPublisher eventPublisher) {
		this.eventPublisher = eventPublisher;
	}

}

/*
 * Extends Spring Security's form-login filter in two roles: it screens every request that passes
 * through it, and it handles the login request itself. doFilter runs a chain of checks before
 * handing off to the parent: three-role admin URL limits, first-login and new-user redirects,
 * forced password change, browser compatibility and two-factor validation. Any check that fires
 * ends the request with a redirect. For login requests, requiresAuthentication stores the redirect
 * target, attemptAuthentication builds the token, and successfulAuthentication sets session flags
 * such as compulsoryChangePassword and isNewUser that later passes of doFilter read. The static
 * filterDisable switch, loaded in afterPropertiesSet, turns off the onboarding redirects and
 * limits which usernames obtainUsername returns.
 */
package com.selnotix.kmss.sys.authentication.integration;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.sys.authentication.EKPAuthenticationFailureEvent;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.validate.Config;
import com.selnotix.kmss.sys.authentication.util.PasswordStrategyUtil;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.log.util.ua.UserAgent;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class KmssAuthenticationProcessingFilter
		extends UsernamePasswordAuthenticationFilter
		implements InitializingBean, ApplicationEventPublisherAware {

	public final static String FIXED_SPRING_BEAN_ID = "authenticationProcessingFilter";

	private static Logger logger = LoggerFactory
			.getLogger(KmssAuthenticationProcessingFilter.class);

	/**
	 * Set in setAuthenticationFailureUrl, where a value under the kmss config key takes precedence
	 * over the injected argument.
	 */
	private String authenticationFailureUrl = null;

	/**
	 * Static, so every instance shares it and the last afterPropertiesSet wins. Only a
	 * case-insensitive "true" turns the switch on.
	 */
	private static String filterDisable = null;

	/**
	 * Semicolon-separated path fragments from configuration, split into ignorePaths in
	 * afterPropertiesSet.
	 */
	private String ignoreCheckPaths;

	/**
	 * Trimmed, non-empty fragments of ignoreCheckPaths. This is built in afterPropertiesSet, so
	 * isIgnorePathRequest must not run before then.
	 */
	private List<String> ignorePaths;

	/**
	 * Redirect targets relative to the context path. Each one is trimmed before use, and a null or
	 * empty value disables the redirect that uses it.
	 */
	private String changePasswordPath;

	private String changePersonPath;

	private String changeBrowserPath;

	private String doubleValidationPath;

	/**
	 * The argument is used only when "kmss.authentication.failureUrl" is absent. The resolved URL
	 * is pushed into the failure handler only when it is the stock
	 * SimpleUrlAuthenticationFailureHandler; any other handler is left unchanged.
	 */
	public void setAuthenticationFailureUrl(String authenticationFailureUrl) {
		String kmssAuthenticationFailureUrl = ResourceUtil
				.getKmssConfigString("kmss.authentication.failureUrl");
		if (kmssAuthenticationFailureUrl == null) {
			this.authenticationFailureUrl = authenticationFailureUrl;
		} else {
			this.authenticationFailureUrl = kmssAuthenticationFailureUrl;
		}
		AuthenticationFailureHandler failureHandler = getFailureHandler();
		if (failureHandler instanceof SimpleUrlAuthenticationFailureHandler) {
			((SimpleUrlAuthenticationFailureHandler) failureHandler)
					.setDefaultFailureUrl(this.authenticationFailureUrl);
		}
	}

	@Override
	protected boolean requiresAuthentication(HttpServletRequest request,
			HttpServletResponse response) {
		// The parent's request matcher decides whether this is a login request.
		// onPreAuthentication runs only for those requests, and before attemptAuthentication.
		boolean requiresAuthentication = super.requiresAuthentication(request,
				response);
		if (requiresAuthentication) {
			onPreAuthentication(request, response);
		}
		return requiresAuthentication;
	}

	public String getIgnoreCheckPaths() {
		return ignoreCheckPaths;
	}

	public void setIgnoreCheckPaths(String ignoreCheckPaths) {
		this.ignoreCheckPaths = ignoreCheckPaths;
	}

	public String getChangePasswordPath() {
		return changePasswordPath;
	}

	public void setChangePasswordPath(String changePasswordPath) {
		this.changePasswordPath = changePasswordPath;
	}

	public String getChangePersonPath() {
		return changePersonPath;
	}

	public void setChangePersonPath(String changePersonPath) {
		this.changePersonPath = changePersonPath;
	}

	public String getChangeBrowserPath() {
		return changeBrowserPath;
	}

	public void setChangeBrowserPath(String changeBrowserPath) {
		this.changeBrowserPath = changeBrowserPath;
	}

	public String getDoubleValidationPath() {
		return doubleValidationPath;
	}

	public void setDoubleValidationPath(String doubleValidationPath) {
		this.doubleValidationPath = doubleValidationPath;
	}

	/**
	 * 检测是否为无需过滤的路径
	 *
	 * @param request
	 * @return
	 */
	public boolean isIgnorePathRequest(HttpServletRequest request) {
		//匿名路径无需判断
		if (isAnonymousPaths(request)) {
			return true;
		}
		// Path info is preferred, and the servlet path is used when path info is empty.
		String path = request.getPathInfo();
		if (StringUtil.isNull(path)) {
			path = request.getServletPath();
		}
		// The match is a plain substring test, not a pattern. A fragment "/login" matches
		// "/sys/login.jsp", and the first hit returns true.
		boolean flag = true;
		for (String temp : ignorePaths) {
			if (path.indexOf(temp) != -1) {
				flag = false;
				break;
			}
		}
		return !flag;
	}

	private PathMatcher pathMatcher = new AntPathMatcher();

	private boolean isAnonymousPaths(HttpServletRequest request) {
		String uri = request.getRequestURI();

		// The context path is stripped so patterns see the application-relative URI; for example,
		// "/app/sys/x.jsp" under "/app" becomes "/sys/x.jsp".
		String contextPath = request.getContextPath();

		if (StringUtil.isNotNull(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		// A null pattern list means no path is anonymous.
		if (Config.anonymousPaths != null) {
			for (String path : Config.anonymousPaths) {
				if (pathMatcher.match(path, uri)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 检测是否为允许访问URL
	 *
	 * @param request
	 * @return
	 */
	private boolean validateUrl(HttpServletRequest request) {
		String uri = request.getRequestURI();
		String mothod = request.getMethod();
		String contextPath = request.getContextPath();
		if (StringUtil.isNotNull(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		//匿名路径无需判断
		if (isAnonymousPaths(request)) {
			return true;
		}
		// 拼接get参数
		if (StringUtil.isNotNull(request.getQueryString())) {
			uri += "?" + request.getQueryString();
		}
		return UserUtil.checkAuthentication(uri, mothod);
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		// Loaded once per request and reused by the onboarding, browser and password checks below.
		PasswordSecurityConfig _config = PasswordSecurityConfig.newInstance();
		boolean isAdmin = false; // 默认不是管理员
		// 三员管理模式
		if ((TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN)) {
			String loginName = UserUtil.getUser().getFdLoginName();
			String url = null;
			// 非普通用户只能访问允许的路径，否则重定向
			if (!TripartiteAdminUtil.isGeneralUser()) {
				isAdmin = true;
				if (!validateUrl(request)) {
					url = "/sys/profile/index.jsp";
				}
			}
			if (StringUtil.isNotNull(url)) {
				if (logger.isDebugEnabled())
					logger.debug(new StringBuilder("用户【").append(loginName)
							.append("】请求【").append(request.getRequestURI())
							.append("】被重定向到：").append(url).toString());
				response.sendRedirect(request.getContextPath() + url);
				return;
			}
			Boolean compulsoryChangePassword = (Boolean) request.getSession()
					.getAttribute("compulsoryChangePassword");
			// Admins go straight to the parent unless a forced password change is pending. In that
			// case isAdmin stays true, so the onboarding block is skipped but the
			// compulsory-change check below still applies.
			if (isAdmin && (compulsoryChangePassword == null
					|| !compulsoryChangePassword)) {
				super.doFilter(req, resp, chain);
				return;
			}
		}
		// 是否跳转到个人中心设置手机号、个人签章、代理人
		if (!isAdmin && !isIgnorePathRequest(request)) {
			Boolean isFirstLogin = (Boolean) request.getSession()
					.getAttribute("FIRST_LOGIN_ONLINE");
			boolean isValidate = true;
			// With filterDisable on, the first-login flag is removed and neither onboarding
			// redirect fires. isFirstLogin was read before the removal, so the local copy keeps
			// its value for this request.
			if (StringUtil.isNotNull(filterDisable)
					&& "true".equalsIgnoreCase(filterDisable)) {
				request.getSession().removeAttribute("FIRST_LOGIN_ONLINE");
				isValidate = false;
			}
			// The guide-page redirect needs three things: the session flag, a configured
			// changePersonPath, and NewUserGuidePageEnabled equal to "true".
			if (isFirstLogin != null && isFirstLogin) {
				String changePersonPath = getChangePersonPath();
				if (StringUtil.isNotNull(changePersonPath) && isValidate) {
					// 判断是不是开启了新用户弹框引导页功能
					if ("true".equals(_config.getNewUserGuidePageEnabled())) {
						response.sendRedirect(request.getContextPath()
								+ changePersonPath.trim());
						return;
					}
				}
			}
			// 新用户登录时，是否跳转到修改密码页面
			Boolean isNewUser = (Boolean) request.getSession()
					.getAttribute("isNewUser");
			// isNewUser is set by successfulAuthentication. The redirect also needs
			// NewUserForceChangePwdEnabled equal to "true".
			if (isNewUser != null && isNewUser) {
				String changePasswordPath = getChangePasswordPath();
				if (StringUtil.isNotNull(changePasswordPath) && isValidate) {
					// 判断是不是开启了新用户强制修改密码功能
					if ("true".equals(_config.getNewUserForceChangePwdEnabled())) {
						response.sendRedirect(request.getContextPath()
								+ changePasswordPath.trim());
						return;
					}
				}
			}
		}
		Boolean compulsoryChangePassword = (Boolean) request.getSession()
				.getAttribute("compulsoryChangePassword");
		// The flag stays in the session, so every non-ignored request is redirected until a later
		// login without password problems removes it. The change-password page therefore has to be
		// reachable through ignorePaths or the anonymous patterns.
		if (compulsoryChangePassword != null && compulsoryChangePassword
				&& !isIgnorePathRequest(request)) {
			String changePasswordPath = getChangePasswordPath();
			if (StringUtil.isNotNull(changePasswordPath)) {
				response.sendRedirect(
						request.getContextPath() + changePasswordPath.trim());
				return;
			}
		}
		// The browser rule applies only when MobileUtil reports client type -1, and only when the
		// compatibility switch is "true".
		if (-1 == MobileUtil.getClientType(request)) {
			if ("true".equals(_config.getKmssBrowserCompatibleEnable())
					&& !isIgnorePathRequest(request)) {
				List<String> allBrowser = _config.getAllBrowserCompatible();
				UserAgent ua = new UserAgent(request.getHeader("user-agent"));
				String s_browser = ua.getBrowser().getName();
				boolean isCompatible = false;
				for (String browser : allBrowser) {
					Double ieVer = null;
					// Only the exact entries "IE" and "IE10" get here. "IE" means minimum version
					// 8, and "IE10" means 10, taken from the text after the first two characters.
					// Both are renamed to the name UserAgent reports.
					if ("IE".equalsIgnoreCase(browser)
							|| "IE10".equalsIgnoreCase(browser)) { // 兼容IE10浏览器
						ieVer = 8d;
						if (browser.length() > 2) {
							ieVer = Double.valueOf(browser.substring(2));
						}
						browser = "Internet Explorer";
					}
					if ("Edge".equalsIgnoreCase(browser)) { // 兼容Edge浏览器
						browser = "Microsoft Edge";
					}
					// The test is a case-insensitive substring match on the detected browser name.
					// Any matching entry marks the browser compatible, and later entries cannot
					// undo that.
					if (s_browser.toLowerCase()
							.contains(browser.toLowerCase())) {
						if ("Internet Explorer".equalsIgnoreCase(browser)) {
							// 兼容IE浏览器时，若设置了大于8的数字，需要判读浏览器版本
							String s_version = ua.getBrowserVersion()
									.getVersion();
							// The version is parsed as a double; for example, "9.0" fails a
							// minimum of 10 and "11.0" passes.
							if (Double.valueOf(s_version) >= ieVer) {
								isCompatible = true;
							}
						} else {
							isCompatible = true;
						}
					}
				}
				String changeBrowserPath = getChangeBrowserPath();
				// 兼容浏览器设置
				if (!isCompatible && StringUtil.isNotNull(changeBrowserPath)) {
					logger.warn("使用了不兼容的浏览器，请求被拒绝，URL="
							+ request.getRequestURL());
					response.sendRedirect(
							request.getContextPath() + changeBrowserPath.trim());
					return;
				}
			}
		}
		// 双重认证检查
		if (-1 == MobileUtil.getClientType(request)
				|| MobileUtil.getClientType(request) == 0) {
			// The session value is compared with the string "true", not a Boolean.
			if ("true".equals(
					request.getSession().getAttribute("DOUBLE_VALIDATION_STATE"))
					&& !isIgnorePathRequest(request) && !isAdmin) {
				String queryString = request.getQueryString();
				String validationPath = doubleValidationPath.trim();
				// Any query on the configured path is dropped so its bare path can be compared
				// with the request URI.
				if (validationPath.indexOf('?') != -1) {
					validationPath = validationPath.substring(0,
							validationPath.indexOf('?'));
				}
				String requestUri = request.getRequestURI();
				String contextPath = request.getContextPath();
				if (StringUtil.isNotNull(contextPath)) {
					requestUri = requestUri.substring(contextPath.length());
				}
				// The request passes only when it targets the validation page and its query names
				// one of the three validation actions. The page's path with no query, or any other
				// path, is sent back to doubleValidationPath.
				if (queryString == null
						|| !requestUri.equals(validationPath)
						|| (!queryString.contains("toDoubleValidation")
								&& !queryString
										.contains("sendDoubleValidationCode")
								&& !queryString
										.contains("validateDoubleCode"))) {
					response.sendRedirect(request.getContextPath()
							+ doubleValidationPath.trim());
					return;
				}
			}
		}
		// Every check passed; the parent decides whether this request is a login attempt.
		super.doFilter(req, resp, chain);
	}

	protected void onPreAuthentication(HttpServletRequest request,
			HttpServletResponse response) {
		// The optional j_redirectto parameter is saved in the session before credentials are
		// processed.
		String targetUrl = request.getParameter("j_redirectto");
		if (targetUrl != null) {
			request.getSession().setAttribute("SPRING_SECURITY_TARGET_URL",
					targetUrl);
		}
		// Exposes the current session id under this request attribute. Calling getSession() here
		// also creates a session if none exists yet.
		request.setAttribute("__kmss_password_encrypt_key__",
				request.getSession().getId());
	}

	@Override
	protected void successfulAuthentication(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain,
			Authentication authResult) throws IOException, ServletException {
		// Set when any password rule below requires the user to change their password before
		// continuing.
		boolean isRedTo = false;
		Object object = authResult.getPrincipal();
		if (object instanceof KMSSUser) {
			KMSSUser user = (KMSSUser) object;
			user.setFdVerification("LOCAL");
			// 密码登录成功，判断是否要双重认证
			try {
				// Two-factor runs only when the config enables it and the service's
				// doubleValidation returns true; the pending redirect target is then kept in the
				// session. Exceptions are logged and swallowed, so login still succeeds.
				if ("true".equalsIgnoreCase(PasswordSecurityConfig.newInstance()
						.getDoubleAuthEnable())
						&& sysOrgPersonService.doubleValidation(request,
								user.getUserId())) {
					request.getSession().setAttribute("j_redirectto",
							RequestUtils.getRedirectTo(request));
				}
			} catch (Exception e) {
				logger.error(e.toString());
			}
		}
		// The submitted plaintext from the request is what the strength rules check.
		String pwd = obtainPassword(request);
		// 是否允许用户下次修改强制修改密码
		if (-1 == MobileUtil.getClientType(request)) {
			// The login name "admin" is always held to the admin strength rule. Other users are
			// held to the general rule only when forced updates are on. The general-rule result is
			// assigned directly, while every later rule can only set isRedTo to true.
			if (PasswordStrategyUtil.isForceUpdatePassword()
					&& !"admin".equals(obtainUsername(request))) {
				isRedTo = PasswordStrategyUtil.isPasswordNotStrength(pwd);
			}
			// 超级管理员密码强度判断
			else if ("admin".equals(obtainUsername(request))
					&& PasswordStrategyUtil.isAdminPasswordNotStrength(pwd)) {
				isRedTo = true;
			}
			// 三员管理员登录，判断密码强度
			if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN
					&& !TripartiteAdminUtil
							.isGeneralUser(obtainUsername(request))
					&& PasswordStrategyUtil.isAdminPasswordNotStrength(pwd)) {
				isRedTo = true;
			}
			if (object instanceof KMSSUser) {
				SysOrgPerson person = ((KMSSUser) object).getPerson();
				// 是否允许修改超过有效期的密码登录系统
				PasswordStrategyUtil.PasswordExpireInfo passwordExpireInfo = PasswordStrategyUtil
						.checkPasswordExpire(person);

				// An expired password forces a change; otherwise the remaining days are stored as
				// pwdExpireDays.
				if (passwordExpireInfo.isExpire()) {
					isRedTo = true;
				} else {
					request.getSession().setAttribute("pwdExpireDays",
							passwordExpireInfo.getLeftDays());
				}

				// 新用户登录时，判断是否开启强制修改密码功能
				if (PasswordStrategyUtil
						.isNewUserAndForceChangePassword(person)) {
					isRedTo = true;
					request.getSession().setAttribute("isNewUser", true);
				}
			}
		}

		HttpSession session = request.getSession();
		// The target URL wraps the original destination in the change-password page, and
		// redirectTo is set to the same URL. The else branch clears any flag left by an earlier
		// login.
		if (isRedTo) {
			session.setAttribute("SPRING_SECURITY_TARGET_URL",
					changePassordUrl(request));
			session.setAttribute("compulsoryChangePassword", true);

			session.setAttribute("redirectTo", changePassordUrl(request));
		} else {
			session.setAttribute("SPRING_SECURITY_TARGET_URL",
					RequestUtils.getRedirectTo(request));
			session.removeAttribute("compulsoryChangePassword");
		}
		// The parent's success processing runs last, after the session attributes are in place.
		super.successfulAuthentication(request, response, chain, authResult);
	}

	@Override
	protected void unsuccessfulAuthentication(HttpServletRequest request,
			HttpServletResponse response, AuthenticationException failed)
			throws IOException, ServletException {
		// The parent's failure handling runs first. Only BadCredentialsException publishes the
		// failure event; other authentication failures do not. eventPublisher comes from the
		// parent class.
		super.unsuccessfulAuthentication(request, response, failed);
		// 密码错误，发布登录失败事件（登录日志、错误次数与锁定）
		if (failed instanceof BadCredentialsException && eventPublisher != null) {
			eventPublisher.publishEvent(new EKPAuthenticationFailureEvent(
					obtainUsername(request), failed, new RequestContext(request)));
		}
	}

	private String changePassordUrl(HttpServletRequest request)
			throws UnsupportedEncodingException {
		// For example, the target "/a.jsp?x=1" yields
		// "<ctx>/sys/person/setting.do?...&login=yes&redto=%2Fa.jsp%3Fx%3D1". An empty target
		// becomes "/index.jsp".
		String redto = RequestUtils.getRedirectTo(request);
		if (StringUtil.isNull(redto)) {
			redto = "/index.jsp";
		}
		return request.getContextPath()
				+ "/sys/person/setting.do?setting=sys_organization_chg_my_pwd&login=yes"
				+ "&redto=" + URLEncoder.encode(redto, "UTF-8");
	}

	@Override
	protected String obtainUsername(HttpServletRequest request) {
		String username = super.obtainUsername(request);
		// 在开启filterDisable参数情况下，只允许excludeUser参数中指定的过滤用户(逗号或分号分隔多个)走过滤器
		if (StringUtil.isNotNull(filterDisable)
				&& "true".equalsIgnoreCase(filterDisable)) {
			// With filterDisable on, a username is returned only if it appears in the exclude
			// list. If the key is unset, every username is null, and attemptAuthentication rejects
			// null.
			String excludeUser = ResourceUtil.getKmssConfigString(
					"kmss.authentication.processing.filter.exclude.user");
			if (StringUtil.isNotNull(excludeUser)) {
				// The list is split on commas or semicolons, with surrounding spaces removed, so
				// "u1 ; u2,u3" yields three names.
				String[] excludeUsers = excludeUser.split("\\s*[,;]\\s*");
				for (int i = 0; i < excludeUsers.length; i++) {
					if (excludeUsers[i].equals(username)) {
						return username;
					}
				}
				return null;
			}
			return null;
		}
		return username;
	}

	@Override
	public Authentication attemptAuthentication(HttpServletRequest request,
			HttpServletResponse response) throws AuthenticationException {
		String username = obtainUsername(request);
		// A null username is rejected. Non-POST requests get the abnormal-login message with an
		// UnexpectedRequestException cause. POST requests get the message stored in the request
		// attribute, or "Bad credentials" if there is none.
		if (username == null) {
			String method = request.getMethod();
			if (!"POST".equalsIgnoreCase(method)) {
				// 请求方法不为POST，作为异常登录处理
				throw new BadCredentialsException("检测到异常登录方法，请清空缓存后重新登录",
						new UnexpectedRequestException());
			}
			String resultMsg = (String) request
					.getAttribute("SPRING_SECURITY_AUTHENTICATION_RESULT_MESSAGE");
			if (StringUtil.isNull(resultMsg)) {
				resultMsg = "Bad credentials";
			}
			throw new BadCredentialsException(resultMsg);
		}
		// 登录时只判断是否加密
		if (!checkPasswordEncrypt(request)) {
			throw new BadCredentialsException(ResourceUtil.getString(
					request.getSession(), "login.error.password.encrypt"));
		}
		String password = obtainPassword(request);

		// A missing password becomes an empty string, so the token never carries null credentials.
		if (password == null) {
			password = "";
		}

		UsernamePasswordAuthenticationToken authRequest = new UsernamePasswordAuthenticationToken(
				username, password);

		// Allow subclasses to set the "details" property
		super.setDetails(request, authRequest);
		// The name is recorded in the session before authenticate runs, so it is present even when
		// authentication then fails.
		request.getSession().setAttribute("SPRING_SECURITY_LAST_USERNAME",
				username);
		return this.getAuthenticationManager().authenticate(authRequest);
	}

	/**
	 * Looked up from the class of the first request that needs it, then reused for all later
	 * requests.
	 */
	private static Method methodCache = null;

	/**
	 * The check runs only when LoginPlaintextDisabled is "true". It then calls
	 * isSecurity("j_password") on the request through reflection; getDeclaredMethod finds only
	 * methods declared on that exact class. Any exception, including a missing method, counts as
	 * encrypted.
	 */
	private boolean checkPasswordEncrypt(HttpServletRequest request) {
		boolean isEncrypt = true;
		if ("true".equals(PasswordSecurityConfig.newInstance()
				.getLoginPlaintextDisabled())) {
			try {
				if (methodCache == null) {
					methodCache = request.getClass()
							.getDeclaredMethod("isSecurity", String.class);
				}
				if (methodCache != null) {
					isEncrypt = (Boolean) methodCache.invoke(request,
							"j_password");
				}
			} catch (Exception e) {
				isEncrypt = true;
			}
		}
		return isEncrypt;
	}

	private ISysOrgPersonService sysOrgPersonService;

	/**
	 * Lazily fetched by bean name and then kept in the field.
	 */
	public ISysOrgPersonService getSysOrgPersonService() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
					.getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}

	@Override
	public void afterPropertiesSet() {
		super.afterPropertiesSet();
		// Read into the static field, so this overwrites the value for every instance.
		filterDisable = ResourceUtil
				.getKmssConfigString("kmss.authentication.processing.filter.disable");
		getSysOrgPersonService();

		ignorePaths = new ArrayList<String>();
		if (ignorePaths.size() == 0) {
			// ignoreCheckPaths must already be set. For example, " /login.jsp; ;/logout" becomes
			// ["/login.jsp", "/logout"].
			String[] tempPaths = ignoreCheckPaths.split(";");
			for (String tempPath : tempPaths) {
				tempPath = tempPath.trim();
				if (StringUtil.isNotNull(tempPath)) {
					ignorePaths.add(tempPath);
				}
			}
		}
	}
}

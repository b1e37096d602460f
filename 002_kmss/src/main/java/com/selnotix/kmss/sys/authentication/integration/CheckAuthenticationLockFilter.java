/*
 * Servlet filter that lets the rest of the chain handle the request first and then, when account
 * locking is on, updates per-user failed-login bookkeeping from the outcome. An authentication in
 * the security context clears the user's Redis lock entry and error count. An authentication
 * exception left in the session raises the Redis error count, publishes a lock event once the
 * configured limit is reached, and replaces the session exception with a message giving the
 * remaining attempts or the lock duration.
 */
package com.selnotix.kmss.sys.authentication.integration;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.authentication.EKPAuthenticationLockEvent;
import com.selnotix.kmss.sys.authentication.ssoclient.redis.RedisPoolUtil;
import com.selnotix.kmss.sys.authentication.user.LoginConfig;
import com.selnotix.kmss.sys.authentication.util.AccountStrategyUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.WebAttributes;

public class CheckAuthenticationLockFilter implements Filter {

	private static final Log logger = LogFactory.getLog(CheckAuthenticationLockFilter.class);

	/**
	 * Request parameter read for the username in both success and failure handling; settable to
	 * match a differently named login form field.
	 */
	private String usernameParameterName = "j_username";
	public void setUsernameParameterName(String usernameParameterName){
		this.usernameParameterName = usernameParameterName;
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		// The chain runs before any lock handling, so the security context and session exception
		// checked below reflect this request's login attempt.
		filterChain.doFilter(servletRequest,servletResponse);

		if (!LoginConfig.getLOCK_ENABLED()) {
			return;
		}
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		// 判断当前用户是否已登录成功
		if(isLoginSuccess()){
			onSuccess(request);
		}else {
			// 登录失败时session中会记录认证异常
			HttpSession session = request.getSession();
			Object exception = session.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
			// Without a stored authentication exception the request is not treated as a failed
			// login and no counter changes.
			if(exception != null){
				onFailure(request);
			}
		}
	}
	private void onSuccess(HttpServletRequest request) {
		//登录成功后
		String username = request.getParameter(usernameParameterName);
		if (StringUtil.isNotNull(username)) {
			String lockkey = RedisPoolUtil.get(username);
			if (StringUtil.isNotNull(lockkey)) {
				RedisPoolUtil.del(username);
			}
		}
		//登录成功清除此用户错误次数
		if (StringUtil.isNotNull(username)) {
			AccountStrategyUtil.clearLoginErrorTimes(username);
		}
	}

	private void onFailure(HttpServletRequest request) {

		// 登录失败后

		String username = request.getParameter(usernameParameterName);
		SysOrgPerson person = null;
		try {
			// A lookup failure or an unknown login name ends handling without counting an error or
			// changing the session exception.
			person = AccountStrategyUtil.getLoginPerson(request, usernameParameterName);
		} catch (Exception e) {
			logger.error("查找登录名" + username + "对应的用户时发生异常", e);
			return;
		}
		if (person == null) {
			return;
		}

		// A person who is already locked gets the lock message with their remaining lock time, and
		// the error count is not raised again.
		if (setExceptionIfPersonLocked(request, person)) {
			return;
		}

		int remainLoginTimes = countRemainLoginTimes(person);
		Exception e = null;
		if (remainLoginTimes <= 0) {
			lockPerson(request, person);
			e = new LockedException(buildMessage(request, "login.error.locked", LoginConfig.getLOCK_MINU()));
		} else {
			e = new BadCredentialsException(buildMessage(request, "login.error.password.times", remainLoginTimes));
		}


		// Replaces whatever exception the login left in the session, so later readers of this
		// attribute see the count-based message.
		request.getSession().setAttribute(WebAttributes.AUTHENTICATION_EXCEPTION, e);

	}


	/**
	 * 锁定帐户
	 *
	 * @param request
	 * @param person
	 */
	private void lockPerson(HttpServletRequest request, SysOrgPerson person) {
		// 发布锁定用户事件
		EKPAuthenticationLockEvent ekpAuthenticationLockEvent = new EKPAuthenticationLockEvent(person, new RequestContext(request));
		SpringBeanUtil.getApplicationContext().publishEvent(ekpAuthenticationLockEvent);
	}

	/**
	 * 增加登录失败次数并返回剩余登录失败次数
	 *
	 * @param person
	 * @return
	 */
	private int countRemainLoginTimes(SysOrgPerson person) {
		// Adds this failure to the stored count and returns how many tries remain; e.g. with
		// LOCK_TIMES 5 and 4 stored failures the count becomes 5 and 0 is returned, which triggers
		// locking.
		int count = AccountStrategyUtil.getLoginErrorTimes(person);
		count++;
		setLoginNameErrorTimes2Redis(person.getFdLoginName(), count);
		return LoginConfig.getLOCK_TIMES() - count;
	}

	/**
	 * @param request
	 * @param person
	 * @return true: person是锁定的用户,则不再没有必要地进行加锁.
	 */
	private boolean setExceptionIfPersonLocked(HttpServletRequest request,
											   SysOrgPerson person) {
		if (LoginConfig.lockTime(person) > 0) {
			LockedException le = new LockedException(buildMessage(request, "login.error.locked", LoginConfig.lockTime(person)));
			HttpSession session = request.getSession();
			session.setAttribute(WebAttributes.AUTHENTICATION_EXCEPTION, le);
			return true;
		}
		return false;
	}

	/**
	 * 记录登录名尝试登录的失败次数到Redis中,key为
	 * SYSAUTH_LOGIN_ERRORTIMES_[fdLoginName], value为失败次数的整数
	 *
	 * @param errorTimes
	 */
	private void setLoginNameErrorTimes2Redis(String loginName, int errorTimes) {
		String redisKey = new StringBuilder("SYSAUTH_LOGIN_ERRORTIMES_").append(loginName).toString();
		// The count lives as long as the longer of the check window and the lock period, in
		// seconds; e.g. 30 and 10 minutes give 1800.
		int expireSecond = Math.max(LoginConfig.getLOCK_CHECK_MINU(), LoginConfig.getLOCK_MINU()) * 60;
		RedisTemplateUtil.getInstance().set(redisKey, Integer.valueOf(errorTimes), expireSecond);

	}

	private boolean isLoginSuccess() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if(auth != null && auth.getName() != null){
			return true;
		}
		return false;
	}

	private String buildMessage(HttpServletRequest request, String key, int value) {
		String message = ResourceUtil.getString(request.getSession(), key);
		// The resource text's {0} placeholder receives the number, such as remaining attempts or
		// lock minutes.
		return StringUtil.replace(message, "{0}", String.valueOf(value));
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void destroy() {

	}
}

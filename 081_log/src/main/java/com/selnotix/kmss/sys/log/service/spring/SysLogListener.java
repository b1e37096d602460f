/*
 * Turns Spring application events into audit records: operation logs for requests by logged-in
 * users, and login logs for successful and failed authentications. The flags read in
 * afterPropertiesSet decide whether each handler does anything, so that method must run before
 * events arrive. For failed logins, consecutive failures per login name are counted in the
 * session, with stored login-log rows as the fallback. When the configured limit is reached, a
 * lock record is written, a lock event is published and a locked message is left in the session. A
 * successful login clears that session counter.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.authentication.EKPAuthenticationFailureEvent;
import com.selnotix.kmss.sys.authentication.EKPAuthenticationLockEvent;
import com.selnotix.kmss.sys.authentication.EKPAuthenticationSuccessEvent;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.LoginConfig;
import com.selnotix.kmss.sys.log.model.SysLogApp;
import com.selnotix.kmss.sys.log.model.SysLogPortConfig;
import com.selnotix.kmss.sys.log.service.ISysLogAppService;
import com.selnotix.kmss.sys.log.service.ISysLogLoginService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.security.access.event.PublicInvocationEvent;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.FilterInvocation;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class SysLogListener implements ApplicationListener, InitializingBean {

	private static final Log logger = LogFactory.getLog(SysLogListener.class);

	protected boolean isLogAppEnabled = false;

	protected boolean isLogLoginEnabled = false;

	private String[] noLogUrl;

	protected ISysLogAppService sysLogAppService;

	protected ISysLogLoginService sysLogLoginService;

	protected ISysOrgCoreService sysOrgCoreService;

	public void setNoLogUrl(String noLogUrl) {
		if (StringUtil.isNotNull(noLogUrl)) {
			this.noLogUrl = noLogUrl.trim().split("\\s*[,;]\\s*");
		}
	}

	public void setSysLogAppService(
			ISysLogAppService sysLogAppService) {
		this.sysLogAppService = sysLogAppService;
	}

	public void setSysLogLoginService(ISysLogLoginService sysLogLoginService) {
		this.sysLogLoginService = sysLogLoginService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Operation logging is on only when this flag is exactly "true" after trimming and the
		// store pattern is exactly "DB". If the flag key is missing, the field keeps its current
		// value.
		String value = ResourceUtil.getKmssConfigString("kmss.isLogAppEnabled");
		if (value != null) {
			isLogAppEnabled = "true".equals(value.trim());

			if (isLogAppEnabled) {
				String value2 = ResourceUtil
						.getKmssConfigString("kmss.oper.log.store.pattern");
				if (!"DB".equals(value2)) {
					isLogAppEnabled = false;
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("操作日志功能：" + (isLogAppEnabled ? "开" : "关"));
		}

		value = ResourceUtil.getKmssConfigString("kmss.isLogLoginEnabled");
		if (value != null) {
			isLogLoginEnabled = "true".equals(value.trim());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("登录日志功能：" + (isLogLoginEnabled ? "开" : "关"));
		}
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Events with no source are dropped, and so is any event type other than the three
		// dispatched below.
		if (event == null || event.getSource() == null) {
			return;
		}
		if (event instanceof PublicInvocationEvent) {
			handleEvent((PublicInvocationEvent) event);
		} else if (event instanceof EKPAuthenticationSuccessEvent) {
			handleEvent((EKPAuthenticationSuccessEvent) event);
		} else if (event instanceof EKPAuthenticationFailureEvent) {
			handleEvent((EKPAuthenticationFailureEvent) event);
		}
	}

	protected void handleEvent(PublicInvocationEvent authenticationSuccessEvent) {
		if (!isLogAppEnabled) {
			return;
		}
		// The source is assumed to be a FilterInvocation. The cast and the user lookup sit outside
		// the try, so failures there are not caught by this handler.
		FilterInvocation filterInvocation = (FilterInvocation) authenticationSuccessEvent
				.getSource();
		HttpServletRequest request = filterInvocation.getHttpRequest();
		KMSSUser kmssUser = UserUtil.getKMSSUser(request);
		if (kmssUser.isAnonymous()) {
			if (logger.isDebugEnabled()) {
				logger.debug("匿名用户不记录操作日志");
			}
			return;
		}
		try {
			// Excluded URLs are checked before any work is done, so a matching pattern skips the
			// port lookup and the database write.
			if (!isUrlTobeLog(filterInvocation.getRequestUrl())) {
				return;
			}
			// 是否开启非标准端口映射
			SysLogPortConfig portConfig = new SysLogPortConfig();
			String portSwitch = portConfig.getValue("portSwitch");
			String url = filterInvocation.getFullRequestUrl();
			// 如果开启映射生效，且记录的日志url包含80或443的默认端口
			if (StringUtil.isNotNull(portSwitch) && "true".equals(portSwitch)) {
				if (StringUtil.isNotNull(url)) {
					if (url.indexOf(":80/") > -1) {
						url = url.replaceFirst(":80/", "/");
					} else if (url.indexOf(":443/") > -1) {
						url = url.replaceFirst(":443/", "/");
					}
				}
			}

			SysLogApp logApp = new SysLogApp();
			logApp.setFdCreateTime(new Date());
			logApp.setFdIp(request.getRemoteAddr());
			logApp.setFdMethod(request.getMethod());
			logApp.setFdOperator(kmssUser.getUserName());
			logApp.setFdOperatorId(kmssUser.getUserId());
			String method = request.getParameter("method");
			// The method parameter is cut to 50 characters and fdId to 255 before storing.
			// Parameters that are absent are stored as null.
			if (method != null && method.length() > 50) {
				method = method.substring(0, 50);
			}
			logApp.setFdParaMethod(method);
			String targetId = request.getParameter("fdId");
			if (targetId != null && targetId.length() > 255) {
				targetId = targetId.substring(0, 255);
			}
			logApp.setFdTargetId(targetId);
			logApp.setFdUrl(url);
			sysLogAppService.add(logApp);
		} catch (Exception e) {
			logger.error("记录日志时发生错误", e);
		}
	}

	private final PathMatcher pathMatcher = new AntPathMatcher();

	protected boolean isUrlTobeLog(String url) {
		if (noLogUrl != null) {
			for (int i = 0; i < noLogUrl.length; i++) {
				if (pathMatcher.match(noLogUrl[i], url)) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	protected void handleEvent(
			EKPAuthenticationSuccessEvent authenticationSuccessEvent) {
		if (!isLogLoginEnabled) {
			return;
		}
		Object obj = authenticationSuccessEvent.getSource();
		// Only events whose source is an Authentication are recorded.
		if (!(obj instanceof Authentication)) {
			return;
		}
		HttpServletRequest httpServletRequest = authenticationSuccessEvent
				.getRequestContext().getRequest();
		KMSSUser kmssUser = UserUtil.getKMSSUser(httpServletRequest);
		if (kmssUser.isAnonymous()) {
			if (logger.isDebugEnabled()) {
				logger.debug("匿名用户不记录登录日志");
			}
			return;
		}
		try {
			HttpServletRequest request = authenticationSuccessEvent
					.getRequestContext().getRequest();
			// Removing the failure counter makes the next failed login for this login name reload
			// its count from stored records instead of continuing an old session count.
			request.getSession().removeAttribute("SYSAUTH_LOGIN_ERRORTIMES_" +kmssUser.getPerson().getFdLoginName());
			// The login type is 1 normally and 3 when the session attribute is the string "true".
			int loginType = 1;
			Object doubleState = request.getSession()
					.getAttribute("DOUBLE_VALIDATION_STATE");
			if ("true".equals(doubleState)) {
				loginType = 3;
			}
			//保存登录信息
			UserOperHelper.loginInfo(request, kmssUser.getPerson());
			//保存成功消息
			UserOperHelper.setOperSuccess(true);
			//保存到控制台
			UserOperHelper.saveLog();
			sysLogLoginService.saveLoginInfo(authenticationSuccessEvent
					.getRequestContext().getRemoteAddr(), kmssUser, loginType, httpServletRequest);
		} catch (Exception e) {
			logger.error("记录登录日志时发生错误", e);
		}
	}
	
	protected void handleEvent(
			EKPAuthenticationFailureEvent event) {
		// Failed logins are handled only when login logging and locking are both enabled.
		if (!isLogLoginEnabled || !LoginConfig.getLOCK_ENABLED()) {
			return;
		}
		try {
			HttpServletRequest request = event.getRequestContext().getRequest();
			SysOrgPerson person = null;
			// The source is cast to BadCredentialsException. Any other source type throws here,
			// and the catch below logs it.
			BadCredentialsException e = (BadCredentialsException) event.getSource();
			Object obj = event.getExtraInformation();
			if(obj != null && obj instanceof KMSSUser) {
				person = ((KMSSUser)obj).getPerson();
			}
			// The person comes from the event's KMSSUser if present, otherwise from the login
			// name. An unknown login name ends the handler with nothing stored.
			if(person == null)
            	person = sysOrgCoreService.findByLoginName(event.getUsername());
            
            if(person == null)
            	return;
            
			//保存登录信息
            UserOperHelper.loginInfo(request, person);
			//保存失败消息
			UserOperHelper.setOperSuccess(false);
			//保存错误信息
			UserOperHelper.logErrorMessage(StringUtil.getStackTrace(e));
			//保存到控制台
			UserOperHelper.saveLog();
			
			//是否需要锁定
			int time = LoginConfig.lockTime(person);
			// An account that is already locked only gets a locked message carrying the remaining
			// time; the attempt is not counted and no failure record is written.
			if(time > 0) {
				LockedException le = new LockedException(buildMessage(request, "login.error.locked", time));
				request.getSession().setAttribute("SPRING_SECURITY_LAST_EXCEPTION",
						le);
				return;
			}
			
			String sessionKey = "SYSAUTH_LOGIN_ERRORTIMES_" + person.getFdLoginName();
			Integer errorTimes = (Integer) request.getSession().getAttribute(sessionKey);
			// The count is reloaded from the database when the session has none or has already
			// reached the limit. With a limit of 5, a session count of 2 becomes 3, leaving 2
			// tries. With no session count and 4 recent failures stored, the count becomes 5 and
			// remain is 0, which locks.
			if(errorTimes == null || errorTimes >= LoginConfig.getLOCK_TIMES())
				errorTimes = loadLoginErrorTimes(person);
			errorTimes += 1;
			request.getSession().setAttribute(sessionKey, errorTimes);
			int remain = LoginConfig.getLOCK_TIMES() - errorTimes;
			// Type 0 marks a failed attempt. These are the rows loadLoginErrorTimes counts.
			sysLogLoginService.saveLoginInfo(request.getRemoteAddr(), person, "LOCAL", 0, request);
			
			String message = null;
			if(remain <= 0) {
				Thread.sleep(1);
				// Type 2 records the lock. Because it is not 0, it ends the run of failures
				// counted on the next reload.
				sysLogLoginService.saveLoginInfo(request.getRemoteAddr(), person, "LOCAL", 2, request);
				SpringBeanUtil.getApplicationContext().publishEvent(new EKPAuthenticationLockEvent(person,event.getRequestContext()));
				message = buildMessage(request,"login.error.locked",LoginConfig.getLOCK_MINU());
			} else {
				message = buildMessage(request,"login.error.password.times",remain);
			}
			// The session exception is replaced so the login page shows either the remaining-tries
			// message or the lock-duration message.
			e = new BadCredentialsException(message);
			
			request.getSession().setAttribute("SPRING_SECURITY_LAST_EXCEPTION",e);
		} catch (Exception e) {
			logger.error("写入登录错误日志失败", e);
		}
	}

	/**
	 * The resource string for the key is resolved for this session, and "{0}" is replaced with the
	 * number, so 3 becomes "3".
	 */
	private String buildMessage(HttpServletRequest request, String key, int value) {
		String message  = ResourceUtil.getString(request.getSession(), key);
		return StringUtil.replace(message, "{0}", String.valueOf(value));
	}
	
	private int loadLoginErrorTimes(SysOrgPerson person) throws Exception {
		// The window is the larger of the check and lock durations. For example, max(10, 30)
		// minutes gives 30 × 60 × 1000 = 1,800,000 ms.
		long checkTime = Math.max(LoginConfig.getLOCK_CHECK_MINU(), LoginConfig.getLOCK_MINU()) * 60L * 1000;
			//检测间隔时间内尝试次数
		java.util.Date checkDate =  new Date(System.currentTimeMillis() - checkTime);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysLogLogin.fdType");
		hqlInfo.setWhereBlock("sysLogLogin.fdOperatorId=:personId and sysLogLogin.fdCreateTime>:checkDate");
		hqlInfo.setParameter("personId", person.getFdId());
		hqlInfo.setParameter("checkDate", checkDate);
		hqlInfo.setOrderBy("sysLogLogin.fdId desc");
		List result = sysLogLoginService.findValue(hqlInfo);
		int count = 0;
		// Rows come newest first by fdId. Counting stops at the first null or non-zero type, so
		// the types [0, 0, 2, 0] give 2.
		for(int i=0;i<result.size();i++) {
			Object value = result.get(i);
			if(value == null || ((Number)value).intValue() != 0)
				break;
			count++;
		}
		return count;
	}
}

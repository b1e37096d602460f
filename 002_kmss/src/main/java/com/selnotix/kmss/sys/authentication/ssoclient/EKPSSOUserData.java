/*
 * One instance per request is kept in the EKPSSOContext's temporary parameters, so every caller in
 * that request shares the same origin and current user. isUserChanged compares the two by
 * username, and acceptUserChange makes the current user the new origin. changeCurrentUser is the
 * path for the application itself to set both users and notify the SSO filters.
 */
package com.selnotix.kmss.sys.authentication.ssoclient;

import com.selnotix.kmss.sys.authentication.TempMultiCredentialAuthentication;

/**
 * 当前请求（EKPSSOContext）中SSO过滤器链与应用之间共享的用户数据：
 * 请求开始时的原用户，以及SSO过滤器链认定的当前用户。
 */
public class EKPSSOUserData {

	private static final String KEY = EKPSSOUserData.class.getName();

	private final EKPSSOContext context;

	private TempMultiCredentialAuthentication originAuthentication;

	private TempMultiCredentialAuthentication currentAuthentication;

	private EKPSSOUserData(EKPSSOContext context) {
		this.context = context;
	}

	/**
	 * 当前线程没有EKPSSOContext（未配置SSO过滤器）时，返回不关联上下文的空数据
	 */
	public static EKPSSOUserData getInstance() {
		EKPSSOContext context = EKPSSOContext.getInstance();
		if (context == null) {
			// Without a context, each call returns a new unattached instance, so values set on it
			// are lost and changeCurrentUser does nothing.
			return new EKPSSOUserData(null);
		}
		EKPSSOUserData data = (EKPSSOUserData) context.getTmpParameter(KEY);
		if (data == null) {
			data = new EKPSSOUserData(context);
			context.setTmpParameter(KEY, data);
		}
		return data;
	}

	public TempMultiCredentialAuthentication getOriginAuthentication() {
		return originAuthentication;
	}

	public void setOriginAuthentication(
			TempMultiCredentialAuthentication originAuthentication) {
		this.originAuthentication = originAuthentication;
	}

	public TempMultiCredentialAuthentication getCurrentAuthentication() {
		return currentAuthentication;
	}

	public void setCurrentAuthentication(
			TempMultiCredentialAuthentication currentAuthentication) {
		this.currentAuthentication = currentAuthentication;
	}

	public String getOriginUsername() {
		return originAuthentication == null ? null : originAuthentication.getName();
	}

	public String getCurrentUsername() {
		return currentAuthentication == null ? null : currentAuthentication.getName();
	}

	/**
	 * SSO过滤器链认定的用户与请求开始时的用户不同
	 */
	public boolean isUserChanged() {
		// Equality is by username only, so the same user with new credentials is not a change,
		// while an origin with a null current counts as a change.
		if (originAuthentication != null) {
			return !originAuthentication.equals(currentAuthentication);
		}
		// With no origin, there is a change only if the filters found a user.
		return currentAuthentication != null;
	}

	/**
	 * 应用已按当前用户处理，当前用户成为原用户
	 */
	public void acceptUserChange() {
		this.originAuthentication = this.currentAuthentication;
	}

	/**
	 * 应用自身切换了用户（如登录、注销）：记为已接受的当前用户，并通知各SSO过滤器（如回写Token）
	 */
	public void changeCurrentUser(String username, Object credentials) {
		if (context == null) {
			return;
		}
		context.setCurrentUsername(username, credentials);
		context.setOriginUsername(username, credentials);
		this.currentAuthentication = context.getCurrentAuthentication();
		// Origin and current now hold the same object, so isUserChanged returns false after this
		// call.
		this.originAuthentication = this.currentAuthentication;
		EKPSSOFilter[] filters = EKPSSOClient.getProcessingFilters();
		if (filters == null) {
			return;
		}
		for (EKPSSOFilter filter : filters) {
			if (filter == null) {
				continue;
			}
			// A failing filter is logged and the remaining filters are still notified.
			try {
				filter.onAppChangeUser(context);
			} catch (Exception e) {
				Logger.warn(new StringBuilder("过滤器").append(filter.getClass().getName())
						.append("处理用户变更时发生错误").toString(), e);
			}
		}
	}

}

package com.selnotix.kmss.sys.authentication;

import com.selnotix.kmss.common.actions.RequestContext;

import org.springframework.context.ApplicationEvent;
import org.springframework.security.core.AuthenticationException;
import org.springframework.util.Assert;

/**
 * EKP身份验证失败事件
 *
 * 
 */
public class EKPAuthenticationFailureEvent extends ApplicationEvent {
	private static final long serialVersionUID = -1820211080001494283L;

	/**
	 * Username is not checked and may be null.
	 */
	private String username;

	private RequestContext requestContext;

	private Object extraInfomation;

	/**
	 * Constructs a <code>ApplicationEvent</code> with its Authentication
	 * object.
	 * 
	 * @param authentication
	 *            the authentication request (required)
	 * @param requestContext
	 */
	public EKPAuthenticationFailureEvent(String username,
			AuthenticationException authentication,
			RequestContext requestContext) {
		// Delegates without extra information.
		this(username, authentication, null, requestContext);
	}

	/**
	 * Constructs a <code>ApplicationEvent</code> with its Authentication object
	 * and extra information.
	 * 
	 * @param authentication
	 *            the authentication request (required)
	 * @param extraInfomation
	 *            extra information as defined by the appropriate
	 *            AuthenticationException
	 * @param requestContext
	 */
	public EKPAuthenticationFailureEvent(String username,
			AuthenticationException authentication, Object extraInfomation,
			RequestContext requestContext) {
		// The exception is the event source. A null requestContext makes Assert throw
		// IllegalArgumentException.
		super(authentication);
		Assert.notNull(requestContext);
		this.username = username;
		this.requestContext = requestContext;
		this.extraInfomation = extraInfomation;
	}

	/**
	 * @return 请求上下文对象
	 */
	public RequestContext getRequestContext() {
		return requestContext;
	}

	public String getUsername() {
		return username;
	}

	public Object getExtraInformation() {
		return extraInfomation;
	}

}

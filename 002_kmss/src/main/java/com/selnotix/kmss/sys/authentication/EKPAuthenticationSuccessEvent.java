/*
 * Spring Security authentication event raised on a successful login. It carries the Authentication
 * as its source, plus the request context and the class that produced the event; none of the three
 * may be null.
 */
package com.selnotix.kmss.sys.authentication;

import com.selnotix.kmss.common.actions.RequestContext;

import org.springframework.security.authentication.event.AbstractAuthenticationEvent;
import org.springframework.security.core.Authentication;
import org.springframework.util.Assert;

/**
 * EKP身份验证成功事件
 * 
 */
public class EKPAuthenticationSuccessEvent extends
		AbstractAuthenticationEvent {

	private static final long serialVersionUID = 6573979021129218110L;

	private RequestContext requestContext;

	private Class<?> generatedBy;

	/**
	 * Constructs a <code>ApplicationEvent</code> with its Authentication
	 * object.
	 * 
	 * @param authentication
	 *            the authentication request (required)
	 * @param requestContext
	 */
	public EKPAuthenticationSuccessEvent(Authentication authentication,
			RequestContext requestContext, Class<?> generatedBy) {
		super(authentication);
		// Both asserts throw IllegalArgumentException on null, so listeners can use
		// getRequestContext and getGeneratedBy without null checks.
		Assert.notNull(requestContext);
		Assert.notNull(generatedBy);
		this.requestContext = requestContext;
		this.generatedBy = generatedBy;
	}

	/**
	 * @return 请求上下文对象
	 */
	public RequestContext getRequestContext() {
		return requestContext;
	}

	public Class<?> getGeneratedBy() {
		return generatedBy;
	}

}

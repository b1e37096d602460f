/*
 * Carries the user after the switch, together with the request context in which the switch
 * happened, to listeners of the Spring application event.
 */
package com.selnotix.kmss.sys.authentication;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;

import org.springframework.context.ApplicationEvent;

/**
 * 事件：用户切换了所属场所（域），源为切换后的用户
 */
public class EKPAuthenticationSwitchEvent extends ApplicationEvent {

	private static final long serialVersionUID = 6573979021119211112L;

	private RequestContext requestContext;

	private KMSSUser user;

	public EKPAuthenticationSwitchEvent(RequestContext requestContext, KMSSUser user) {
		// The user is also the event source, so getSource() and getUser() return the same object.
		super(user);
		this.requestContext = requestContext;
		this.user = user;
	}

	public RequestContext getRequestContext() {
		return requestContext;
	}

	public KMSSUser getUser() {
		return user;
	}

}

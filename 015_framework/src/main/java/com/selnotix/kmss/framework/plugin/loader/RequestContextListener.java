/*
 * Hands the start and end of each servlet request to Spring's RequestContextListener, which binds
 * the request to RequestContextHolder for the current thread. Other code can then fetch that
 * request through currentRequest.
 */
package com.selnotix.kmss.framework.plugin.loader;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestContextListener implements ServletRequestListener {

	private final ServletRequestListener listener;

	public RequestContextListener() {
		this.listener = new org.springframework.web.context.request.RequestContextListener();
	}

	@Override
	public void requestInitialized(ServletRequestEvent requestEvent) {
		listener.requestInitialized(requestEvent);
	}

	@Override
	public void requestDestroyed(ServletRequestEvent requestEvent) {
		listener.requestDestroyed(requestEvent);
	}

	public static HttpServletRequest currentRequest() {
		RequestAttributes attributes = RequestContextHolder
				.getRequestAttributes();
		// Returns null outside a bound request, or when the holder contains attributes that are
		// not servlet-based.
		if (attributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) attributes).getRequest();
		}
		return null;
	}
}

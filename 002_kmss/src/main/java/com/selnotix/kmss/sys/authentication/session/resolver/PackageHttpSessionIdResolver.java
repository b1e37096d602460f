/*
 * Combines several HttpSessionIdResolver instances into one. Session ids found by all resolvers
 * are merged without duplicates, and setting or expiring a session id is passed to each resolver
 * in list order.
 */
package com.selnotix.kmss.sys.authentication.session.resolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.session.web.http.HttpSessionIdResolver;
import org.springframework.util.Assert;

/**
 * 用于支持将多个不同的sessionIdResover包装起来混合使用
 */
public class PackageHttpSessionIdResolver
		 implements HttpSessionIdResolver {

	List<HttpSessionIdResolver> resolvers;


	public PackageHttpSessionIdResolver(List<HttpSessionIdResolver> resolvers) {
		// Only null is rejected; an empty list passes, so resolving yields no ids and setting or
		// expiring does nothing.
		Assert.notNull(resolvers, "There must be at least 1 resolver");

		this.resolvers = resolvers;
	}

	@Override
	public List<String> resolveSessionIds(HttpServletRequest request) {
		// The HashSet drops an id found by more than one resolver, and the returned order does not
		// follow resolver order.
		Set<String> set = new HashSet<String>();
		resolvers.forEach(resover->{
			set.addAll(resover.resolveSessionIds(request));
		});
		return new ArrayList<String>(set);
	}

	@Override
	public void setSessionId(HttpServletRequest request, HttpServletResponse response, String sessionId) {
		resolvers.forEach(resover->{
			resover.setSessionId(request, response, sessionId);
		});

	}

	@Override
	public void expireSession(HttpServletRequest request, HttpServletResponse response) {
		resolvers.forEach(resover->{
			resover.expireSession(request, response);
		});
	}

}

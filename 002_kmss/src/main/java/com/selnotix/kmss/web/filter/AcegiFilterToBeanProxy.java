/*
 * Extends Acegi's filter-to-bean proxy to detect a login that happens inside the delegated filter
 * chain. It reads the session's Authentication before and after delegating. When a different,
 * non-null Authentication appears afterwards, it sets the user locale and publishes an
 * EKPAuthenticationSuccessEvent on the Spring web application context. For a user who is already
 * authenticated, a j_lang parameter causes the locale to be set before delegation.
 */
package com.selnotix.kmss.web.filter;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.authentication.EKPAuthenticationSuccessEvent;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.acegisecurity.Authentication;
import org.acegisecurity.context.SecurityContext;
import org.acegisecurity.util.FilterToBeanProxy;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class AcegiFilterToBeanProxy extends FilterToBeanProxy {

	public void doFilter(ServletRequest request,
			ServletResponse sres, FilterChain chain) 
			throws IOException, ServletException {
		if (!(request instanceof HttpServletRequest)) {
			throw new ServletException("Can only process HttpServletRequest");
		}
		// getSession() with no argument creates a session when none exists, so the lookups below
		// always receive a session.
		HttpSession session = ((HttpServletRequest)request).getSession();
		Authentication authBefore=getAuthentication(session);
		if(authBefore!=null){
			// Only the presence of j_lang is checked here; its value is not passed to
			// ResourceUtil.
			String lang=request.getParameter("j_lang");
			if(lang!=null) ResourceUtil.setUserLocal((HttpServletRequest)request);
		}
		super.doFilter(request, sres, chain);
		Authentication authAfter=getAuthentication(session);
		// This compares references, not equals, so any replaced Authentication object counts as a
		// new login. For example, a null before and a token after triggers the event.
		if(authAfter!=null && authBefore!=authAfter){
			ResourceUtil.setUserLocal((HttpServletRequest)request);
			getWebApplicationContext(session.getServletContext()).publishEvent(new 
					EKPAuthenticationSuccessEvent(authAfter, new RequestContext((HttpServletRequest)request), this.getClass()));
		}
	}

	/**
	 * This returns null when there is no session or no context attribute, or when any exception
	 * occurs, including a failed cast of the attribute.
	 */
	public static Authentication getAuthentication(HttpSession session){
		try{
			if(session==null)
				return null;
			SecurityContext sobj = (SecurityContext)session.getAttribute("ACEGI_SECURITY_CONTEXT");
			if(sobj==null){
				return null;
			}
			return sobj.getAuthentication();
		}catch(Exception e){
			return null;
		}
	}
	private WebApplicationContext getWebApplicationContext(ServletContext servletContext) {
		return WebApplicationContextUtils.getRequiredWebApplicationContext(
				servletContext);
	}
	
}

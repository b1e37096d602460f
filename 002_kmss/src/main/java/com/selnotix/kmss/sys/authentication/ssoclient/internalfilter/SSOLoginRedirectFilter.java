/*
 * Redirects a request that has no logged-in user to a configured login page, unless its path
 * matches noRedirectURLs. Requests that have a user, or that match an excluded path, continue down
 * the chain. The login URL is a template whose ${URL} placeholder receives the full original
 * request URL, optionally URL-encoded with URLCharset.
 */
package com.selnotix.kmss.sys.authentication.ssoclient.internalfilter;

import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOChain;
import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOContext;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 判断URL是否需要重定向到登录页，进行登录（非认证）
 */
public class SSOLoginRedirectFilter extends AbstractFilter {
	/**
	 * Required. Its ${URL} placeholder is replaced by the requested address.
	 */
	private String loginURL;
	/**
	 * Optional list checked by StringUtil.checkPath; it may be null.
	 */
	private String noRedirectURLs;
	/**
	 * Optional charset; when it is unset, the request URL is inserted unencoded.
	 */
	private String URLCharset;
	public SSOLoginRedirectFilter() {
	}

	@Override
	public void init(Properties prop) throws ServletException {
		this.loginURL = getConfigProperty(prop, "SSOLoginRedirectFilter.login.URL");
		this.noRedirectURLs = prop.getProperty("SSOLoginRedirectFilter.noRedirectURLs");
		this.URLCharset = prop.getProperty("SSOLoginRedirectFilter.login.URLCharset");
	}

	@Override
	public void destroy() {
		this.loginURL = null;
		this.noRedirectURLs = null;
		this.URLCharset = null;
	}

	@Override
	public void doFilter(EKPSSOContext context, EKPSSOChain chain) throws IOException, ServletException{
		HttpServletRequest request = context.getRequest();
		HttpServletResponse response = context.getResponse();
		String username = context.getCurrentUsername();
		boolean needRedirect = StringUtil.isNull(username);//当前无登录用户，才需重定向到登录页面
		if(needRedirect){
			//判断当前是否在不需要跳转的页面
			needRedirect = !StringUtil.checkPath(request, this.noRedirectURLs);
		}
		if(needRedirect){
			String requestURL = request.getRequestURL().toString();
			String queryString = request.getQueryString();
			if(StringUtil.isNotNull(queryString)){
				requestURL = new StringBuilder(requestURL).append("?").append(queryString).toString();
			}
			if(StringUtil.isNotNull(this.URLCharset)){
				requestURL = URLEncoder.encode(requestURL, this.URLCharset);
			}
			String redirectTo =StringUtil.replace(this.loginURL, "${URL}", requestURL);

			response.sendRedirect(redirectTo);
			// Returns after the redirect so the chain does not continue.
			return;
		}
		chain.doNextFilter();
	}


	
}

/*
 * Completes an OAuth authorization-code login. When a request carries a code and state=login, it
 * trades the code for an access token, fetches the user info with that token, and sets loginName
 * as the current user on the SSO context. Settings are read in init and cleared in destroy. After
 * a successful login, or when the request does not qualify, doFilter continues the chain; if
 * doLogin throws, the chain does not continue.
 */
package com.selnotix.kmss.sys.authentication.ssoclient.internalfilter;

import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOChain;
import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOContext;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BamOauthFilter extends AbstractFilter{

	private static final Logger logger = LoggerFactory.getLogger(BamOauthFilter.class);
	
	private String oauthUrl;
	private String clientId;
	private String clientSecret;
	
	@Override
	public void init(Properties prop) throws ServletException {
		oauthUrl = getConfigProperty(prop,"BamOauthFilter.oauth.url");  
		clientId = getConfigProperty(prop,"BamOauthFilter.oauth.clientId");
		clientSecret = getConfigProperty(prop,"BamOauthFilter.oauth.clientSecret");
	}

	@Override
	public void destroy() {
		oauthUrl = null;
		clientId = null;
		clientSecret = null;
	}

	@Override
	public void doFilter(EKPSSOContext context, EKPSSOChain chain)
			throws IOException, ServletException {
		// All three settings must be set; init already requires them, so this check matters after
		// destroy has nulled them.
		if(StringUtil.isNotNull(oauthUrl)
				&& StringUtil.isNotNull(clientId)
				&& StringUtil.isNotNull(clientSecret)){
			HttpServletRequest request = context.getRequest();
			String code = request.getParameter("code");
			String state = request.getParameter("state");
			// Only a callback whose state is exactly "login" starts a login; any other request
			// passes straight through.
			if(StringUtil.isNotNull(code) 
					&& StringUtil.isNotNull(state)
					&& "login".equals(state)){
				doLogin(code, context, chain);
			}			
		}
		chain.doNextFilter();
	}

	/**
	 * Builds a new BamOauthHttpProcessor for each call, configured with this filter's settings,
	 * then exchanges the code for a token and the token for user info. Any failure becomes a 403
	 * status and a ServletException.
	 */
	private void doLogin(String code, EKPSSOContext context, EKPSSOChain chain) throws IOException, ServletException {
		HttpServletResponse response = context.getResponse();
		BamOauthHttpProcessor httpProcessor = new BamOauthHttpProcessor();
		httpProcessor.setOauthUrl(oauthUrl);
		httpProcessor.setClientId(clientId);
		httpProcessor.setClientSecret(clientSecret);
		try {
			JSONObject tokenInfo = httpProcessor.getAccessToken(code);
			
			// The token response must hold a non-empty access_token; otherwise the whole response
			// is put into the exception message.
			if(tokenInfo == null || !StringUtil.isNotNull(tokenInfo.getString("access_token"))) {
				throw new Exception("获取Token失败,返回信息：" + tokenInfo);
			}
			String token = tokenInfo.getString("access_token");
			JSONObject userInfo = httpProcessor.getUserInfo(token);

			if (userInfo == null || !userInfo.containsKey("loginName")) {
				throw new Exception("获取用户信息失败");
			}
			
			String username = userInfo.getString("loginName");
			context.setCurrentUsername(username, null);
			
			HttpServletRequest request = context.getRequest();
			String queryString = request.getQueryString();
			// Keeps the request URL with the OAuth parameters cut off as sso_redirect. For the
			// query "a=1&code=X&state=login", indexOf("code") is 4, so the kept part is "a=1&",
			// giving "/path?a=1&". The code parameter must be in the query string.
			request.setAttribute("sso_redirect", request.getRequestURI() + "?" + queryString.substring(0, queryString.indexOf("code")));

		} catch (Exception e) {
			response.setStatus(403);
			logger.error(e.toString());
			throw new ServletException(e);
		}
	}
}

/*
 * Logs a user in from an ldingCode request parameter by calling the configured user-info endpoint
 * with that code, using account and password for the HTTP call. If the returned loginName matches
 * the user already in session, it redirects to the same URL without the code and stops. Otherwise
 * it sets that name on the SSO context and stores an sso_redirect attribute before the chain
 * continues. Any failure sets 403 and raises a ServletException.
 */
package com.selnotix.kmss.sys.authentication.ssoclient.internalfilter;

import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOChain;
import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOContext;
import com.selnotix.kmss.sys.authentication.util.HttpClientUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LandingOauthFilter extends AbstractFilter {
	
	private static final Logger logger = LoggerFactory.getLogger(LandingOauthFilter.class);
	
	/**
	 * Path appended to oauthUrl; the code is sent as the ldingCode query parameter.
	 */
	private static final String url_userInfo = "/api/lding-oapi/dingSSOGETUserInfo/get";
	
	private String oauthUrl;
	private String account;
	private String password;
	
	@Override
	public void init(Properties prop) throws ServletException {
		oauthUrl = getConfigProperty(prop,"landing.oauth.url");  
		account = getConfigProperty(prop,"landing.oauth.account");
		password = getConfigProperty(prop,"landing.oauth.password");
	}

	@Override
	public void destroy() {
		oauthUrl = null;
		account = null;
		password = null;
	}

	@Override
	public void doFilter(EKPSSOContext context, EKPSSOChain chain)
			throws IOException, ServletException {
		if(StringUtil.isNotNull(oauthUrl)){
			HttpServletRequest request = context.getRequest();
			String code = request.getParameter("ldingCode");
			if(StringUtil.isNotNull(code)) {
				// A true result means a redirect has already been sent, so the chain must not run
				// on.
				boolean redirect = doLogin(code, context, chain);
				if(redirect) {
					return;
				}
			}
		}
		chain.doNextFilter();
	}

	private boolean doLogin(String code, EKPSSOContext context, EKPSSOChain chain) throws IOException, ServletException {
		HttpServletResponse response = context.getResponse();
		String result = null;
		try {
			// trim drops surrounding whitespace from the configured base URL, and the code is
			// URL-encoded before it is appended.
			String url = oauthUrl.trim() + url_userInfo + "?ldingCode=" + URLEncoder.encode(code, "UTF-8");
			result = HttpClientUtil.httpGet(url, account, password);
			logger.debug(url+"---"+result);
			JSONObject o = JSONObject.fromObject(result);
			// The reply must be JSON with success true and a data object holding loginName. Other
			// shapes make json-lib throw, which ends in the catch.
			if (!o.getBoolean("success")) {
				throw new Exception("接口调用失败,结果:" + o.toString());
			}
			JSONObject data = o.getJSONObject("data");
			if (data == null) {
				throw new Exception("获取用户信息失败");
			}
			String loginName = data.getString("loginName");
			// The current user from UserUtil is compared with the returned name to decide whether
			// a new login is needed.
			String loginName_old = UserUtil.getUser().getFdLoginName();
			HttpServletRequest request = context.getRequest();
			String queryString = request.getQueryString();
			
			if(loginName_old.equals(loginName)) {
				// For the same user, redirects to the URL with everything from ldingCode onward
				// cut off. For the query "x=1&ldingCode=abc", indexOf gives 4, so the target is
				// "?x=1&".
				response.sendRedirect(request.getRequestURI() + "?" + queryString.substring(0, queryString.indexOf("ldingCode")));
				return true;
			}
			context.setCurrentUsername(loginName, null);
			request.setAttribute("sso_redirect", request.getRequestURI() + "?" + queryString.substring(0, queryString.indexOf("ldingCode")));

		} catch (Exception e) {
			response.setStatus(403);
			// Logs the raw endpoint reply together with the exception.
			logger.error(result,e);
			throw new ServletException(e);
		}
		return false;
	}
}

/*
 * Checks credentials posted from the local login form against an SSO server. When the request path
 * matches localServerFormAction and both the username and password parameters are non-empty, it
 * calls the server's authentication URL with them as query parameters. A reply body of exactly
 * "true" sets the user on the SSO context and stores success under sessionKey. Any other reply
 * stores failure and, if localServerLoginPage is set, redirects there and stops. init reads the
 * four required settings and the optional login page.
 */
package com.selnotix.kmss.sys.authentication.ssoclient.internalfilter;

import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOChain;
import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOContext;
import com.selnotix.kmss.sys.authentication.ssoclient.Logger;
import com.selnotix.kmss.sys.authentication.util.HttpCilentHelper;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * SSO服务器认证
 * 
 */
public class SSOServerAuthenticateFilter extends AbstractFilter {
	/**
	 * 在HttpSession对象中保存认证结果使用的key
	 * 取值为success表示认证成功，取值为failure表示认证失败
	 */
	private String sessionKey = "EKPSSOAuthenticate";
	/**
	 * SSO服务器认证页面的url
	 */
	private String SSOServerAuthenticationURL;
	/**
	 * 本地登录页面的表单中，用户名字段的key
	 */
	private String localServerFormUsername;
	/**
	 * 本地登录页面的表单中，密码字段的key
	 */
	private String localServerFormPassword;
	/**
	 * 本地登录页面中，登录表单的action URL。
	 * 如果当前请求的URI中包含此参数值，则认为从登录页面接受到了用户输入的用户名/密码，需要向SSO服务器进行认证
	 */
	private String localServerFormAction;
	/**
	 * 用户登录失败后重定向到的本地登录页面地址，如果为空，则不重定向
	 */
	private String localServerLoginPage;
	
	/**
	 * Parameter names that the SSO server's authentication URL receives.
	 */
	private static final String SSOServerAuthenticationUsernameParameterName = "username";
	private static final String SSOServerAuthenticationPasswordParameterName = "password";
	
	public SSOServerAuthenticateFilter() {
	}

	@Override
	public void init(Properties prop) throws ServletException {
		this.SSOServerAuthenticationURL = getConfigProperty(prop, "SSOServerAuthenticateFilter.server.authentication.URL");
		this.localServerFormUsername = getConfigProperty(prop, "SSOServerAuthenticateFilter.local.form.username");
		this.localServerFormPassword = getConfigProperty(prop, "SSOServerAuthenticateFilter.local.form.password");
		this.localServerFormAction = getConfigProperty(prop, "SSOServerAuthenticateFilter.local.form.action");
		this.localServerLoginPage = prop.getProperty("SSOServerAuthenticateFilter.local.login.URL");
	}
	
	@Override
	public void destroy() {
		this.SSOServerAuthenticationURL = null;
		this.localServerFormUsername = null;
		this.localServerFormPassword = null;
		this.localServerFormAction = null;
		this.localServerLoginPage = null;
	}

	@Override
	public void doFilter(EKPSSOContext context, EKPSSOChain chain) throws IOException, ServletException {
		HttpServletRequest request = context.getRequest();
		HttpServletResponse response = context.getResponse();
		String username = request.getParameter(this.localServerFormUsername);
		String password = request.getParameter(this.localServerFormPassword);
		
		// getSession() with no argument creates a session when none exists, so one is available to
		// record the result.
		HttpSession session = request.getSession();
		Logger.debug(new StringBuilder("username:").append(username).toString());
		Logger.debug(new StringBuilder("localServerFormAction:").append(this.localServerFormAction).toString());
		if(StringUtil.checkPath(request, this.localServerFormAction)
				&& username != null && username.length() > 0
				&& password != null && password.length() > 0){
			// For the username "user 1" and the password "p&q", this builds
			// ?username=user+1&password=p%26q; encoding keeps reserved characters from splitting
			// the query.
			String accessURL = new StringBuilder(this.SSOServerAuthenticationURL)
								.append("?")
								.append(SSOServerAuthenticationUsernameParameterName).append("=").append(URLEncoder.encode(username,"UTF-8"))
								.append("&")
								.append(SSOServerAuthenticationPasswordParameterName).append("=").append(URLEncoder.encode(password,"UTF-8")).toString();
			Logger.debug(this.SSOServerAuthenticationURL);
			String result = HttpCilentHelper.getHttpResponseContent(accessURL);
			Logger.debug(new StringBuilder("result=").append(result).toString());
			// Only the exact body "true" counts as success; any other text, including added
			// whitespace, is a failure.
			if("true".equals(result)){
				Logger.debug(new StringBuilder("用户").append(username).append("已通过SSO服务器验证").toString());
				if(session != null){
					session.setAttribute(this.sessionKey, "success");
				}
				context.setCurrentUsername(username, null);	
			}else{
				if(session != null){
					session.setAttribute(this.sessionKey, "failure");
				}
				if(StringUtil.isNotNull(this.localServerLoginPage)){
					String url = this.localServerLoginPage;
					// A login page path is prefixed with the context path, so /login.jsp under
					// /app becomes /app/login.jsp; an empty context path leaves it unchanged.
					if(StringUtil.isNotNull(request.getContextPath())){
						url = new StringBuilder(request.getContextPath()).append(url).toString();
					}
					response.sendRedirect(url);
					return;
				}
			}
		}
		// Reached by requests that are not form logins, by successful logins, and by failed logins
		// when no login page is configured.
		chain.doNextFilter();

	}

}

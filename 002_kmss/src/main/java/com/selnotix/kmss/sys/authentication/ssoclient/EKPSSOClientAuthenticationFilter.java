/*
 * Runs the application's SSO client around the servlet chain and settles each request's login
 * state from the shared EKPSSOUserData once the client's filters hand over. init must run before
 * doFilter because it creates the client that doFilter calls. The downstream chain is wrapped in
 * an anonymous chain given to that client. When the request needs authentication, a changed user
 * is auto-logged in, and a j_username equal to the logged-in name counts as success. Otherwise a
 * change to an empty name logs the user out and records a logout for /logout.jsp, and a new name
 * logs in and may redirect for CAS or sso_redirect.
 */
package com.selnotix.kmss.sys.authentication.ssoclient;

import com.selnotix.kmss.sys.authentication.interfaces.AbstractAuthenticationProcessingFilter;
import com.selnotix.kmss.sys.log.service.ISysLogLogoutService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jasig.cas.client.util.CommonUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 客户端认证过滤器，检查EKPSSOUserData中封装的当前认证用户的改变，
 * 以及请求中参数j_username与当前认证用户名是否一致
 * 
 * @see EKPSSOUserData
 */
public class EKPSSOClientAuthenticationFilter extends
		AbstractAuthenticationProcessingFilter implements Filter {

	private static final Logger logger = LoggerFactory
			.getLogger(EKPSSOClientAuthenticationFilter.class);

	private EKPSSOClient client;

	@Override
	protected boolean validatePassword(String username, String password) {
		// Always reports the password as invalid; the login paths below go through autoLoginHelper
		// instead.
		return false;
	}

	public void destroy() {
		// Nulling the field after destroy makes a repeated destroy call do nothing.
		if (client != null) {
			client.destroy();
			client = null;
		}
	}

	public void doFilter(ServletRequest req, ServletResponse res,
			final FilterChain chain) throws IOException, ServletException {

		// This wrapper is the chain the SSO client continues into; it either ends the request
		// itself (redirect or success handling) or calls the real chain at the end.
		FilterChain newChain = new FilterChain() {

			public void doFilter(ServletRequest req, ServletResponse res)
					throws IOException, ServletException {
				// 判断request里的用户、j_username是否一致，决定是否需要重新认证
				HttpServletRequest request = (HttpServletRequest) req;
				HttpServletResponse response = (HttpServletResponse) res;
				// The user data is read by EKPSSOClientChgUserEventFilter too, which calls
				// changeCurrentUser when the logged-in user differs from it.
				EKPSSOUserData userData = EKPSSOUserData.getInstance();
				// 模拟spring security中的过滤器流程：只判断是否需要认证，
				// 如果需要则进行认证成功/失败的后续处理，如果不需要则放行过滤器链
				Authentication currentAuthentication = userData
						.getCurrentAuthentication();
				if (requiresAuthentication(request, response)) {
					if (userData.isUserChanged()) {
						String username = userData.getCurrentUsername();
						// The change is accepted before the name check, so an empty new name still
						// clears the pending change and the request falls through to the real
						// chain.
						userData.acceptUserChange();
						if (StringUtil.isNotNull(username)) {
							// 账号变更，需要重新认证，并自动登录及相关操作
							if (autoLoginHelper.doAutoLogin(
									currentAuthentication, request.getSession()) == null) {
								// 根据用户名找不到用户
								logger.warn("根据用户名：" + username
										+ "找不到相应的用户，跳转到无权限页面。");

								// A null result from doAutoLogin means no user was found for the
								// name, so the request goes to the 403 page instead of continuing.
								response.sendRedirect(request.getContextPath()
										+ "/resource/jsp/e403.jsp");
								return;
							}
							// Success handling produces the response, so the rest of the chain is
							// skipped.
							successfulAuthentication(request, response);
							return;
						}
					} else {
						// 判断j_username和当前认证用户名是否一致，一致则直接按认证成功处理，
						// 不再执行chain的后续过滤器流程
						String username = request.getParameter("j_username");
						String usernameAuthed = UserUtil.getKMSSUser(request)
								.getUsername();
						// A j_username equal to the logged-in name is treated as already
						// authenticated; any other value falls through to the real chain.
						if (ObjectUtil.equals(username, usernameAuthed)) {
							successfulAuthentication(request, response);
							return;
						}
					}
				} else {
					// 不需要认证，走正常流程
					if (userData.isUserChanged()) {
						// 用户信息发生变更
						String username = userData.getCurrentUsername();
						String originUsername = userData.getOriginUsername();
						// An empty current name with a pending change means the user left, so this
						// is the logout path.
						if (StringUtil.isNull(username)) {
							// 用户登出
							autoLoginHelper.doLogout(request, response);
							logger.debug("成功执行注销操作。");
							
						    // Logout logging errors are only logged, so the logout done above
						    // stands and the request still continues down the chain.
						    try {
						        // 请求登出页面时记录登出日志
						        boolean isLogout = com.selnotix.kmss.util.StringUtil.checkPath((HttpServletRequest)req, "/logout.jsp");
						        
						        // A logout record is written only for requests to /logout.jsp and
						        // only when the previous user name is known and found.
						        if(isLogout && StringUtil.isNotNull(originUsername)) {
						            // 获取spring bean
						            ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService)SpringBeanUtil.getBean("sysOrgCoreService");
						            
						            SysOrgPerson person = sysOrgCoreService.findByLoginName(originUsername);
						            if(person != null) {
						                ISysLogLogoutService sysLogLogoutService = (ISysLogLogoutService)WebApplicationContextUtils
		                                .getRequiredWebApplicationContext(request.getSession().getServletContext())
		                                .getBean("sysLogLogoutService");
		                                
		                                sysLogLogoutService.saveLogoutInfo(request.getRemoteAddr(), person);
		                                
		                                // The operation log is written only when UserOperHelper
		                                // reports logging as enabled.
		                                if (UserOperHelper.isLogEnabled()) {
		                                    UserOperHelper.logoutInfo((HttpServletRequest) req, person);
		                                    UserOperHelper.setOperSuccess(true);
		                                    UserOperHelper.saveLog();
		                                }
						            }
						        }
						    }catch(Exception e) {
						        logger.error(e.toString());
						    }
							
						} else {
							// 用户登录
							if (autoLoginHelper.doAutoLogin(userData
									.getCurrentAuthentication(), request
									.getSession()) == null) {
								// 根据用户名找不到用户
								logger.warn("根据用户名：" + username
										+ "找不到相应的用户，跳转到无权限页面。");

								response.sendRedirect(request.getContextPath()
										+ "/resource/jsp/e403.jsp");
								return;
							}
							logger.debug("成功执行登录操作，登录用户：" + username);
							
							String ticket = request.getParameter("ticket");
							// A ticket containing "cas" marks a CAS login; the browser is sent
							// back to the service URL rebuilt from this request.
							if(StringUtil.isNotNull(ticket) && ticket.contains("cas")) {//cas时的登录，重定向到服务地址
								
								String uri = request.getRequestURI();
								String localServerName = request.getRequestURL().toString();
								if(StringUtil.isNotNull(uri))
									localServerName = localServerName.substring(0, localServerName.length() - uri.length());
								
								// The CAS client's helper builds the service URL from the request,
								// leaving out the "ticket" parameter, so the redirect does not
								// carry the used ticket.
								String serviceURL = CommonUtils.constructServiceUrl(request, response, null, localServerName, "ticket", true);
								logger.debug("serviceURL1:" + serviceURL);
								
								//协议与当前请求保持一致
								String scheme = request.getScheme();
								if(!serviceURL.startsWith(scheme))
									serviceURL = scheme + serviceURL.substring(serviceURL.indexOf("://"));
								
								logger.debug("serviceURL2:" + serviceURL);
								
								response.sendRedirect(serviceURL);
								return;
							}
							
							//sso_redirect 重定向逻辑
							String sso_redirect = (String)request.getAttribute("sso_redirect");
							// A non-empty sso_redirect request attribute takes priority over
							// continuing the chain after a login.
							if(StringUtil.isNotNull(sso_redirect)) {
								response.sendRedirect(sso_redirect);
								return;
							}
							
						}
					}
				}
				// Reached when no branch redirected or completed success handling.
				chain.doFilter(req, res);
			}
		};
		client.doFilter(req, res, newChain);
	}

	public void init(FilterConfig config) throws ServletException {
		// The client reads its settings from the sso-config.properties path in SSOClientConstant.
		client = new EKPSSOClient();
		client.init(SSOClientConstant.CONFIG_FILE_PATH);
	}

}

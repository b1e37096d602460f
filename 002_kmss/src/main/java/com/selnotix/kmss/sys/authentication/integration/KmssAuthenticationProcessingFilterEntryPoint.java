/*
 * Redirects a request that needs a login to a login form URL, as the Acegi entry point that Spring
 * wires in through its setters. A plugin extension is read once in the static block, and when it
 * gives a login URL that value replaces whatever Spring passes to setLoginFormUrl. An absolute
 * http(s) URL is used as given, after replacing a ${url} or ${URL} placeholder with the escaped
 * target URL or base path. Any other URL is appended to the base path built by getHomePagePath.
 * afterPropertiesSet checks the injected settings, and commence runs for each request that needs a
 * login.
 */
package com.selnotix.kmss.sys.authentication.integration;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.acegisecurity.AuthenticationException;
import org.acegisecurity.ui.AuthenticationEntryPoint;
import org.acegisecurity.ui.webapp.AuthenticationProcessingFilterEntryPoint;
import org.acegisecurity.util.PortMapper;
import org.acegisecurity.util.PortMapperImpl;
import org.acegisecurity.util.PortResolver;
import org.acegisecurity.util.PortResolverImpl;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class KmssAuthenticationProcessingFilterEntryPoint implements
		AuthenticationEntryPoint, InitializingBean {
	/**
	 * Shared by every instance and read only once, when the class loads; when it is non-null,
	 * setLoginFormUrl ignores its argument.
	 */
	private static String kmssLoginFormUrl = null;
	static {
		IExtension ex = Plugin.getExtension(
				"com.selnotix.kmss.sys.authentication", "*", "redirectURL");
		if (ex != null) {
			kmssLoginFormUrl = Plugin.getParamValueString(ex, "loginFormUrl");
		}
	}

	// ~ Static fields/initializers
	// =====================================================================================

	private static final Log logger = LogFactory
			.getLog(AuthenticationProcessingFilterEntryPoint.class);

	// ~ Instance fields
	// ========================================================================================================

	private PortMapper portMapper = new PortMapperImpl();

	private PortResolver portResolver = new PortResolverImpl();

	private String loginFormUrl;

	/**
	 * When true and the request is plain HTTP, getHomePagePath builds an https base URL, using the
	 * port that portMapper maps the request port to.
	 */
	private boolean forceHttps = false;

	// ~ Methods
	// ========================================================================================================

	public void afterPropertiesSet() throws Exception {
		// Spring calls this after the setters; an empty loginFormUrl stops startup here rather
		// than causing a NullPointerException in commence.
		Assert.hasLength(loginFormUrl, "loginFormUrl must be specified");
		Assert.notNull(portMapper, "portMapper must be specified");
		Assert.notNull(portResolver, "portResolver must be specified");
	}

	public void commence(ServletRequest request, ServletResponse response,
			AuthenticationException authException) throws IOException,
			ServletException {
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// office组件发起的请求不跳转登录页，直接输出提示信息
		String userAgent = ((HttpServletRequest) request)
				.getHeader("User-Agent");
		// Office clients get a plain text body instead of a redirect; the status code is left at
		// its default.
		if (userAgent != null && userAgent.endsWith("; ms-office)")) {
			httpResponse.getWriter().write(
					"the user agent should not contain : 'ms-office'");
			return;
		}
		if (loginFormUrl.toLowerCase().trim().startsWith("http")) {
			String redirectUrl = loginFormUrl;
			if (redirectUrl.indexOf("${url}") > -1
					|| redirectUrl.indexOf("${URL}") > -1) {
				// getSession() creates a session if the request has none, so this never fails for
				// lack of one; a missing attribute falls back to the base path.
				String oldUrl = (String) ((HttpServletRequest) request)
						.getSession().getAttribute("ACEGI_SECURITY_TARGET_URL");
				if (StringUtil.isNull(oldUrl)) {
					oldUrl = getHomePagePath(request);
				}
				// "%" is escaped first so that the "%3F" and "%26" added next are not escaped
				// again; "a?b=1&c=%" becomes "a%3Fb=1%26c=%25".
				oldUrl = StringUtil.replace(oldUrl, "%", "%25");
				oldUrl = StringUtil.replace(oldUrl, "?", "%3F");
				oldUrl = StringUtil.replace(oldUrl, "&", "%26");
				redirectUrl = StringUtil.replace(redirectUrl, "${url}", oldUrl);
				redirectUrl = StringUtil.replace(redirectUrl, "${URL}", oldUrl);
			}
			String encodedRedirectURL = httpResponse
					.encodeRedirectURL(redirectUrl);
			httpResponse.sendRedirect(encodedRedirectURL);
		} else {
			StringBuilder redirectUrl = new StringBuilder();
			redirectUrl.append(getHomePagePath(request))
					.append(loginFormUrl);
			if (logger.isDebugEnabled()) {
				logger.debug("Redirecting to: " + redirectUrl);
			}
			String encodedRedirectURL = httpResponse
					.encodeRedirectURL(redirectUrl.toString());
			httpResponse.sendRedirect(encodedRedirectURL);
		}
	}

	/**
	 * 根据以下规则: 默认端口(HTTP=80, HTTPS=443) ：不显示端口，其它情况：显示端口； forceHttps有效时：跳到 HTTPS; 返回
	 * HomePage, 因此loginFormUrl必须以斜杠开头
	 */
	private String getHomePagePath(ServletRequest request) {
		HttpServletRequest req = (HttpServletRequest) request;
		String scheme = request.getScheme();
		String serverName = request.getServerName();
		int serverPort = portResolver.getServerPort(request);
		String contextPath = req.getContextPath();
		boolean includePort = true;
		boolean inHttp = "http".equals(scheme.toLowerCase());
		boolean inHttps = "https".equals(scheme.toLowerCase());
		if (inHttp && (serverPort == 80)) {
			includePort = false;
		} else if (inHttps && (serverPort == 443)) {
			includePort = false;
		}
		String url = scheme
				+ "://"
				+ serverName
				+ ((includePort) ? (":" + serverPort) : "")
				+ contextPath;
		// If portMapper has no https port for this port, the http URL built above is returned
		// unchanged.
		if (forceHttps && inHttp) {
			Integer httpsPort = portMapper.lookupHttpsPort(Integer
					.valueOf(serverPort));
			if (httpsPort != null) {
				if (httpsPort.intValue() == 443) {
					includePort = false;
				} else {
					includePort = true;
				}
				url = "https://" + serverName
						+ ((includePort) ? (":" + httpsPort) : "")
						+ contextPath;
			}
		}
		return url;
	}

	public boolean getForceHttps() {
		return forceHttps;
	}

	public String getLoginFormUrl() {
		return loginFormUrl;
	}

	public PortMapper getPortMapper() {
		return portMapper;
	}

	public PortResolver getPortResolver() {
		return portResolver;
	}

	public void setForceHttps(boolean forceHttps) {
		this.forceHttps = forceHttps;
	}

	public void setLoginFormUrl(String loginFormUrl) {
		// 插件中配置了loginFormUrl时优先使用插件的配置
		if (kmssLoginFormUrl == null) {
			this.loginFormUrl = loginFormUrl;
		} else {
			this.loginFormUrl = kmssLoginFormUrl;
		}
	}

	public void setPortMapper(PortMapper portMapper) {
		this.portMapper = portMapper;
	}

	public void setPortResolver(PortResolver portResolver) {
		this.portResolver = portResolver;
	}
}

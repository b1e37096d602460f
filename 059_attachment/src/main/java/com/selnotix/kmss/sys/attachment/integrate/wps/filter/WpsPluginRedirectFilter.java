/*
 * Runs before requests reach the servlet. When a wpsOasisstToken parameter is present, it turns
 * that string into a WpsOfficeToken and, if the token has not expired, logs the token's user into
 * the current session through AutoLoginHelper. It then resolves the request path and redirects
 * requests for the WPS jsplugins.xml to the downloadPluginXml action under the context path, while
 * every other request continues down the chain. A missing, unparseable or expired token does not
 * stop the request.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.filter;

import com.selnotix.kmss.sys.attachment.integrate.wps.authen.WpsOfficeToken;
import com.selnotix.kmss.sys.attachment.integrate.wps.authen.WpsOfficeTokenGenerator;
import com.selnotix.kmss.sys.authentication.AutoLoginHelper;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 提供免登录和组件离线安装文件下载的过滤器
 *
 */
public class WpsPluginRedirectFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(WpsPluginRedirectFilter.class);

	private static final String WPS_OASISST_TOKEN = "wpsOasisstToken";

	private AutoLoginHelper autoLoginHelper;

	/**
	 * Fetches the autoLoginHelper Spring bean on first use and reuses it afterwards.
	 */
	public AutoLoginHelper getAutoLoginHelper() {
		if (autoLoginHelper == null) {
			autoLoginHelper = (AutoLoginHelper) SpringBeanUtil
					.getBean("autoLoginHelper");
		}
		return autoLoginHelper;
	}

	@Override
	public void destroy() {

	}

	@Override
	public void init(FilterConfig arg0) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		String wpsOasisstToken = httpRequest.getParameter(WPS_OASISST_TOKEN);
		if (StringUtil.isNotNull(wpsOasisstToken)) {

			// Turns spaces back into plus signs, because query decoding turns an unescaped + into
			// a space, which would corrupt a token that carries + characters.
			wpsOasisstToken = wpsOasisstToken.replaceAll(" ", "+");

			/**
			 * 根据URL中的Token创建对象
			 */
			WpsOfficeToken token =
					WpsOfficeTokenGenerator.getInstance()
							.generateTokenByTokenString(wpsOasisstToken);
			if (token != null) {
				if (token.isExpired()) {
					logger.error("Token已过期");
				} else {
					getAutoLoginHelper()
							.doAutoLogin(token.getUsername(),
									"username",
									httpRequest.getSession());
				}
			}
		}

		// Uses the path info when set and otherwise the servlet path; a bare slash becomes empty
		// and then falls back to the servlet path again.
		String path = httpRequest.getPathInfo();

		if(StringUtil.isNull(path)){
			path = httpRequest.getServletPath();
		}

		path = "/".equals(path) ? "" : path;
		String redirectUrl = "";

		if (StringUtil.isNull(path)) {
			path = ((HttpServletRequest) request).getServletPath();
		}

		/**
		 * 配置下载金山office
		 */
		if (path.indexOf("sys/attachment/sys_att_main/wps/oaassist/jsplugins.xml") > -1) {
			redirectUrl =
					"/sys/attachment/sys_att_main/sysAttMain.do?method=downloadPluginXml";
			httpResponse.sendRedirect(getFullPath(httpRequest, redirectUrl));
			return;
		}
		chain.doFilter(httpRequest, response);
	}

	private String getFullPath(HttpServletRequest httpRequest,
			String absPath) {
		String contentPath = httpRequest.getContextPath();
		return (StringUtil.isNull(contentPath) ? ""
				: contentPath) + absPath;
	}
}

/*
 * Gives Spring Security the access attributes for each web request: null lets the request through,
 * and a one-element collection holding SYSROLE_NOACCESS denies it. getAttributes strips the query
 * string and checks module entry URLs through their nav and main parameters. It lets a request
 * matching an anonymous pattern pass, unless a non-anonymous pattern also matches, and sends
 * everything else to the injected validate core. The path lists arrive through the setters as
 * comma- or semicolon-separated strings and must be set before the first request.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.user.validate.Config;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class FilterInvocationDefinitionSourceImp
		implements
			FilterInvocationSecurityMetadataSource, SysAuthConstant {

	private IAuthenticationValidateCore validateCore;

	private Collection<ConfigAttribute> noAccess = null;

	private String[] anonymousPaths;

	private String[] nonAnonymousPaths;

	private PathMatcher pathMatcher = new AntPathMatcher();

	@Override
	public Collection<ConfigAttribute> getAttributes(Object object)
			throws IllegalArgumentException {
		FilterInvocation filterInvocation = (FilterInvocation) object;

		String url = filterInvocation.getRequestUrl();
		// -1 means the URL has no query string.
		int index = url.indexOf('?');
		// 采用多菜单机制时(sys/frame/moduleindex_open.jsp)入口页面单独进行权限校验
		if (url.startsWith("/moduleindex")) {
			if (index == -1) {
				// An entry URL without a query has no target pages to check, so it is allowed.
				return null;
			}
			String query = url.substring(index + 1);
			// 对入口的nav页面进行校验
			url = StringUtil.getParameter(query, "nav");
			if (StringUtil.isNotNull(url)) {
				// Each target page is checked as a GET, and a denial of either nav or main denies
				// the whole entry request.
				if (!validateCore.checkAuthentication(url, "GET")) {
					return getNoAccess();
				}
			}
			// 对入口的main页面进行校验
			url = StringUtil.getParameter(query, "main");
			if (StringUtil.isNotNull(url)) {
				if (!validateCore.checkAuthentication(url, "GET")) {
					return getNoAccess();
				}
			}
			return null;
		}
		if (index > -1) {
			url = url.substring(0, index);
		}
		// 权限前缀拦截（xxx/*）
		boolean preInterceptor = false;
		for (int i = 0; i < this.nonAnonymousPaths.length; i++) {
			if (pathMatcher.match(nonAnonymousPaths[i], url)) {
				preInterceptor = true;
				break;
			}
		}
		if (!preInterceptor) {
			for (int i = 0; i < this.anonymousPaths.length; i++) {
				if (pathMatcher.match(anonymousPaths[i], url))
					return null;
			}
		}

		// 在这里开始对域权限的认证
		if (validateCore.checkAuthentication(new ValidatorRequestContext(
				filterInvocation.getHttpRequest(), RequestUtils
						.recoverOriginUri(filterInvocation.getRequestUrl()))))
			return null;
		// Reached when the validate core rejects the context, which was built from the full
		// request URL with its query rather than from the stripped url.
		return getNoAccess();
	}

	public Iterator getConfigAttributeDefinitions() {
		return null;
	}

	@Override
	public Collection<ConfigAttribute> getAllConfigAttributes() {
		// No attributes are declared up front; each request is resolved only in getAttributes.
		return null;
	}

	public Collection<ConfigAttribute> getNoAccess() {
		// Built once on first use; every later denial returns the same collection.
		if (noAccess == null) {
			noAccess = new ArrayList<ConfigAttribute>();
			noAccess.add(new SecurityConfig("SYSROLE_NOACCESS"));
		}
		return noAccess;
	}

	@Override
	public boolean supports(Class<?> clazz) {
		// Only FilterInvocation is accepted, which matches the cast in getAttributes.
		if (FilterInvocation.class.isAssignableFrom(clazz)) {
			return true;
		} else {
			return false;
		}
	}

	public void setValidateCore(IAuthenticationValidateCore validateCore) {
		this.validateCore = validateCore;
	}

	/**
	 * @param anonymousPaths
	 *            匿名用户分户路径规则
	 */
	public void setAnonymousPaths(String anonymousPaths) {
		this.anonymousPaths = anonymousPaths.trim().split("\\s*[,;]\\s*");
		Config.anonymousPaths = this.anonymousPaths;
	}

	/**
	 * @param nonAnonymousPaths
	 *            非匿名用户分户路径规则
	 */
	public void setNonAnonymousPaths(String nonAnonymousPaths) {
		this.nonAnonymousPaths = nonAnonymousPaths.trim().split("\\s*[,;]\\s*");
	}
}

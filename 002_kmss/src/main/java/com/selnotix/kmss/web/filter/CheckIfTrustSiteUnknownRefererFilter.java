/*
 * Throws KmssRuntimeException when TrustSiteChecker.checkIfUnknownReferer returns false, and
 * otherwise passes the request on unchanged.
 */
package com.selnotix.kmss.web.filter;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.web.filter.security.TrustSiteChecker;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.filter.GenericFilterBean;

/**
 * 用于阻止无referer的请求。仅在TrustSiteChecker的检查不通过时才阻止。
 *
 */
public class CheckIfTrustSiteUnknownRefererFilter extends GenericFilterBean {
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		boolean checkResult = TrustSiteChecker.checkIfUnknownReferer((HttpServletRequest) request);
		if(!checkResult) {
			// Throwing here stops the request before any later filter or servlet runs. The message
			// is built under the global.message key.
			throw new KmssRuntimeException(new KmssMessage("global.message","当前请求属于无referer的请求，认为网址是被一个不受信任的站点引用，可能存在安全隐患，已被禁止访问"));
		}
		filterChain.doFilter(request, response);
	}
}

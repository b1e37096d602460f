/*
 * Decides, per request, whether a non-professional edition may reach a module, and lets the
 * request through or forwards it to an error page. doFilter derives a module path such as
 * "/kms/knowledge" from the URI and records the edition flag as a request attribute. It passes the
 * request on unless the edition is not professional and an injected check is registered for that
 * module. The injected map, set through setEditionCheckMap, is the only state, and its keys must
 * use the same "/a/b" form that getModulePath builds.
 */
package com.selnotix.kmss.kms.common.edition;

import com.selnotix.kmss.kms.common.edition.check.IKmsEditionCheck;
import com.selnotix.kmss.kms.common.util.KmsEditionUtil;
import com.selnotix.kmss.kms.common.util.KmsRuntimeException;

import java.io.IOException;
import java.util.Map;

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
 * 知识中心版本控制
 */
public class KmsEditionFilter implements Filter {

	/**
	 * 日志
	 */
	private Logger logger = LoggerFactory.getLogger(KmsEditionFilter.class);

	/**
	 * 请求属性名称，该属性用于存储当前版本是否是专业版
	 */
	private static final String KMS_ROFESSIONAL_REQ_KEY = "kms_professional";

	/**
	 * 存储各模块对应的检查处理类
	 */
	private Map<String, IKmsEditionCheck> editionCheckMap;

	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		// Both casts assume an HTTP container; a plain ServletRequest would fail here with
		// ClassCastException.
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;

		String modulePath = getModulePath(request);
		// 专业版
		boolean isProfessional = KmsEditionUtil.isProfessional();

		// 存储专业版
		request.setAttribute(KMS_ROFESSIONAL_REQ_KEY, isProfessional);

		// In the professional edition, without a module path, without a configured map, or without
		// a check for this module, the request goes straight on.
		if (isProfessional) {
			filterChain.doFilter(request, response);
			return;
		} else if (modulePath == null) {
			filterChain.doFilter(request, response);
			return;
		} else if (editionCheckMap == null) {
			filterChain.doFilter(request, response);
			return;
		}

		IKmsEditionCheck kmsEditionCheck = editionCheckMap.get(modulePath);

		if (kmsEditionCheck == null) {
			filterChain.doFilter(request, response);
			return;
		}

		try {
			boolean success = kmsEditionCheck.check(request);
			// A true result means the request is blocked: it is forwarded to the e404 page and the
			// rest of the chain is not run.
			if (success) {
				request.getRequestDispatcher("/resource/jsp/e404.jsp").forward(
						request, response);
			} else {
				filterChain.doFilter(request, response);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Any failure in a check stops the request; only the message survives in the thrown
			// runtime exception, and the full stack trace goes to the log.
			throw new KmsRuntimeException(e.getMessage());
		}

	}

	private String getModulePath(HttpServletRequest request) {
		// The URI is taken after the context path, so "/app/kms/knowledge/x.do" with context
		// "/app" splits into "", "kms", "knowledge", "x.do" and yields "/kms/knowledge".
		String uri = request.getRequestURI().substring(
				request.getContextPath().length());
		int queryIndex = uri.indexOf('?');
		if (queryIndex > -1) {
			uri = uri.substring(0, queryIndex);
		}
		String[] paths = uri.split("/");
		// A URI such as "/kms" splits into only two parts and has no module, so the filter lets it
		// through unchecked.
		if (paths.length < 3) {
			return null;
		}
		return new StringBuilder(paths[0]).append("/").append(paths[1]).append(
				"/").append(paths[2]).toString();
	}

	public void destroy() {
	}

	/**
	 * 设置各模块对应的检查处理类
	 *
	 * @param editionCheckMap
	 */
	public void setEditionCheckMap(Map<String, IKmsEditionCheck> editionCheckMap) {
		this.editionCheckMap = editionCheckMap;
	}
}

/*
 * Wraps each request accepted by UserOperHelper.initRequest in operation logging. The rest of the
 * chain runs, and the outcome is then either checked or, on an exception, marked as failed. In
 * every case the log is saved and the thread-local state is cleared afterwards. Requests that
 * initRequest rejects pass through untouched.
 */
package com.selnotix.kmss.sys.authentication.integration;

import com.selnotix.kmss.sys.log.thread.SysLogOperThreadLocal;
import com.selnotix.kmss.sys.log.util.UserOperHelper;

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

public class SysLogOperFilter implements Filter {
	private static final Logger logger = LoggerFactory.getLogger(SysLogOperFilter.class);

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		// Rejected requests return before the try block, so nothing is saved or unset for them.
		if (!UserOperHelper.initRequest(request)) {
			chain.doFilter(req, res);
			return;
		}

		try {
			chain.doFilter(req, res);
			UserOperHelper.checkSuccess(request, response);
		} catch (Exception e) {
			// The failure is recorded before rethrowing so that saveLog in finally sees it. unset
			// runs after saveLog, so the next request on this thread starts without this request's
			// state.
			UserOperHelper.setOperSuccess(false);
			throw e;
		} finally {
			UserOperHelper.saveLog();
			SysLogOperThreadLocal.unset();
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
	}

	@Override
	public void destroy() {
	}

}

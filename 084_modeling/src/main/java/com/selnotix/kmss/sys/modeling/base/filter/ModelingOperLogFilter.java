/*
 * Wraps every request whose URI contains "/sys/modeling" in operation-log setup and teardown.
 * OperLogUtil initialises the log from the request before the chain runs, and
 * ModelingOperLogThreadLocal is unset afterwards. A failure during setup is only logged, and the
 * request still proceeds.
 */
package com.selnotix.kmss.sys.modeling.base.filter;

import com.selnotix.kmss.sys.modeling.base.thread.ModelingOperLogThreadLocal;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监听所有与业务建模相关的上下文
 */
public class ModelingOperLogFilter implements Filter {

	private static final Logger logger = LoggerFactory
			.getLogger(ModelingOperLogFilter.class);

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		String uri = request.getRequestURI();
		try{
			if(uri!=null && uri.contains("/sys/modeling")) {
				OperLogUtil.initOperLog(request);
			}
		}catch(Exception e) {
			logger.error("[业务建模]操作日志初始化出错",e);
		}

		try{
			chain.doFilter(req, res);
		}finally{
			// The cleanup runs in finally so that the thread-local is cleared even when the chain
			// throws. This keeps log state from one request out of the next request handled on the
			// same thread.
			if(uri!=null && uri.contains("/sys/modeling")) {
				ModelingOperLogThreadLocal.unset();
			}
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {

	}

	@Override
	public void destroy() {

	}
}

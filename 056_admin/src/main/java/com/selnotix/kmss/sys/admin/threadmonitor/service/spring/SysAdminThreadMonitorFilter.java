/*
 * Servlet filter that checks each request's URL against cached block rules and tracks the requests
 * in progress. A blocked request has an error message saved into the return page and is forwarded
 * to the error JSP without reaching the chain. Any other request gets a thread detail put into the
 * shared MBean map before the chain runs, and the entry is removed afterwards. Both collaborators
 * are injected through setters and must be set before the first request.
 */
package com.selnotix.kmss.sys.admin.threadmonitor.service.spring;

import com.selnotix.kmss.sys.admin.threadmonitor.model.SysAdminThreadDetail;
import com.selnotix.kmss.sys.admin.threadmonitor.model.SysAdminUrlBlock;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysAdminThreadMonitorFilter implements Filter {

	private SysAdminUrlBlockCacheManager sysAdminUrlBlockCacheManager;

	private HttpThreadDetailMBean httpThreadDetailMBean;

	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		String queryString = request.getQueryString();
		if (StringUtil.isNull(queryString)) {
			queryString = "";
		} else {
			queryString = new StringBuilder("?").append(queryString).toString();
		}
		// Example: URI "/sys/a.do" with query "method=view" gives "/sys/a.do?method=view"; without
		// a query the URI stands alone.
		String url = new StringBuilder(String.valueOf(request.getRequestURI())).append(
				queryString).toString();
		SysAdminUrlBlock block = checkBlock(url);
		if (block != null) {
			doBlock(request, (HttpServletResponse) res, block);
		} else {
			putThreadDetail(request, url);
			try {
				chain.doFilter(req, res);
			} finally {
				// Runs even if the chain throws, so no entry outlives its request in the monitor.
				removeThreadDetail();
			}
		}
	}

	private SysAdminUrlBlock checkBlock(String url) {
	    KMSSUser user = UserUtil.getKMSSUser();
	    // Administrators and anonymous users are never blocked.
	    if (user.isAdmin() || user.isAnonymous()) {
	      return null;
	    } else {
		List<SysAdminUrlBlock> blocks = sysAdminUrlBlockCacheManager
				.getAllUrlBlock();
		for (Iterator iterator = blocks.iterator(); iterator.hasNext();) {
			SysAdminUrlBlock block = (SysAdminUrlBlock) iterator.next();
			// Prefix match in list order, where the first hit wins: a rule "/km/review" blocks
			// "/km/review/index.jsp" and also "/km/reviewer.do".
			if (url.startsWith(block.getFdUrl())) {
			    return block;
      }
    }
		return null;
		}
	}

	private void doBlock(HttpServletRequest request,
			HttpServletResponse response, SysAdminUrlBlock block)
			throws IOException, ServletException {
		KmssMessages messages = new KmssMessages();
		// Without a description a generic service-unavailable notice is shown; otherwise the
		// rule's own description becomes the error text.
		if (StringUtil.isNull(block.getFdDescription())) {
			messages
					.addMsg(new KmssMessage("global.service.unavalable"));
		} else {
			KmssMessage message = new KmssMessage("global.message", block.getFdDescription());
			messages.addError(message);
		}
		HttpServletRequest httpRequest = request;

		// The messages are saved into the request before forwarding, so the error page can render
		// them.
		KmssReturnPage.getInstance(httpRequest).addMessages(messages)
				.save(httpRequest);

		request.getRequestDispatcher("/resource/jsp/error.jsp").forward(
				request, response);
	}

	private void putThreadDetail(HttpServletRequest request, String url) {
		SysAdminThreadDetail detail = new SysAdminThreadDetail();
		Thread thread = Thread.currentThread();
		detail.setIp(request.getRemoteAddr());
		detail.setThreadId(thread.getId());
		detail.setThreadName(thread.getName());
		detail.setTime(new Date());
		detail.setUrl(url);
		detail.setUser(UserUtil.getKMSSUser().getUsername());
		// Keyed by thread id, so a thread's later request replaces its earlier entry;
		// removeThreadDetail boxes the same id to delete it.
		httpThreadDetailMBean.getThreadDetails().put(thread.getId(), detail);
	}

	private void removeThreadDetail() {
		httpThreadDetailMBean.getThreadDetails().remove(
				Long.valueOf(Thread.currentThread().getId()));
	}

	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void destroy() {
	}

	public void setSysAdminUrlBlockCacheManager(
			SysAdminUrlBlockCacheManager sysAdminUrlBlockCacheManager) {
		this.sysAdminUrlBlockCacheManager = sysAdminUrlBlockCacheManager;
	}

	public void setHttpThreadDetailMBean(
			HttpThreadDetailMBean httpThreadDetailMBean) {
		this.httpThreadDetailMBean = httpThreadDetailMBean;
	}
}

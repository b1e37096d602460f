/*
 * Decides for each request whether the list view is served as a full HTML page or as an ajax data
 * fragment, and stores that choice as a Boolean in the page attribute
 * "listview.Content.REQUEST_HTML". Nested tags read that attribute; TableTag.isHTML finds it with
 * findAttribute. For HTML, doStartTag includes the top JSP before the body and doEndTag closes the
 * document. For ajax, only the response encoding is set. doEndTag then removes the attribute and
 * resets the flag.
 */
package com.selnotix.kmss.web.taglib.listview;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 列表视图路由标签
 * 
 */
public class RouterTag extends BodyTagSupport {
	private static final long serialVersionUID = 12309772829387L;

	private static final Logger logger = LoggerFactory.getLogger(RouterTag.class);

	/**
	 * Remembers the doStartTag decision so that doEndTag knows whether a footer must be written.
	 */
	private boolean isRequestHTML = true;
	
	private static final String REQUESTED_WITH = "X-Requested-With";
	private static final String XML_HTTP_REQUEST = "XMLHttpRequest";

	@Override
	public int doStartTag() {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String qw = request.getHeader(REQUESTED_WITH);
		String _ajaxtest = request.getParameter("_ajaxtest"); 
		// A request counts as ajax when the X-Requested-With header equals XMLHttpRequest in any
		// letter case, or when a _ajaxtest parameter is present with any value, even an empty one.
		if (XML_HTTP_REQUEST.equalsIgnoreCase(qw) || _ajaxtest != null) {
			isRequestHTML = false;
			pageContext.setAttribute("listview.Content.REQUEST_HTML",
					Boolean.FALSE);
			pageContext.getResponse().setCharacterEncoding("UTF-8");
			logger.debug("ajax 请求！");
		} else {
			isRequestHTML = true;
			pageContext.setAttribute("listview.Content.REQUEST_HTML",
					Boolean.TRUE);
			doPrintHead();
		}
		// The body is evaluated in both modes; the nested tags pick their output format from the
		// page attribute.
		return EVAL_BODY_INCLUDE;
	}

	private void doPrintHead() {
		/* 打印头部 */
		try {
			printHead();
		} catch (ServletException ex) {
			// Failures are logged and not rethrown, so the body still runs without a header.
			logger.error("输出 Head 时 Servlet 错误！", ex);
		} catch (IOException ex) {
			logger.error("输出 Head 时 IO 错误！", ex);
		}
	}

	@Override
	public int doEndTag() {
		if (isRequestHTML) {
			doPrintFoot();
		}
		pageContext.removeAttribute("listview.Content.REQUEST_HTML");
		release();
		return EVAL_PAGE;
	}

	private void doPrintFoot() {
		/* 打印尾部 */
		try {
			printFoot();
		} catch (IOException ex) {
			logger.error("输出 Foot 时 IO 错误！", ex);
		}
	}

	@Override
	public void release() {
		this.isRequestHTML = true;

		super.release();
	}

	private void printHead() throws ServletException, IOException {
		logger.debug("<打印头部信息！>");
		ServletRequest request = pageContext.getRequest();
		ServletResponse response = pageContext.getResponse();
		// The content type is set before the include, so it is already in place when the top JSP
		// writes.
		response.setContentType("text/html; charset=UTF-8");
		// 导入头部文件
		RequestDispatcher rd = request
				.getRequestDispatcher("/resource/jsp/listview_top.jsp");
		rd.include(request, response);
	}

	private void printFoot() throws IOException {
		JspWriter out = pageContext.getOut();
		// Writes only the closing tags; the opening markup must come from the top JSP included in
		// printHead.
		out.println("</body></html>");
	}
}

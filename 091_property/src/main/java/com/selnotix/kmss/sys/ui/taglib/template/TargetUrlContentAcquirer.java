/*
 * Renders an in-app URL through a RequestDispatcher include and returns its output as a string
 * instead of sending it to the client. A response wrapper sends writer output to a char buffer and
 * stream output to a byte buffer. The result is the text first, then the bytes decoded with the
 * chosen encoding. coverUrl strips the context path so a full link can be passed to
 * getRequestDispatcher.
 */
package com.selnotix.kmss.sys.ui.taglib.template;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * 取得应用内一个页面（JSP、Action）的输出: 在当前请求中包含该页面, 其输出不写入响应而收集为字符串
 */
public class TargetUrlContentAcquirer {

	private final String url;

	private final HttpServletRequest request;

	private final HttpServletResponse response;

	private final String encoding;

	public TargetUrlContentAcquirer(String url, PageContext pageContext) {
		// UTF-8 is used only to decode bytes written to the output stream; writer text needs no
		// decoding.
		this(url, pageContext, "UTF-8");
	}

	public TargetUrlContentAcquirer(String url, PageContext pageContext, String encoding) {
		this(url, (HttpServletRequest) pageContext.getRequest(),
				(HttpServletResponse) pageContext.getResponse(), encoding);
	}

	protected TargetUrlContentAcquirer(String url, HttpServletRequest request,
			HttpServletResponse response, String encoding) {
		this.url = url;
		this.request = request;
		this.response = response;
		this.encoding = encoding;
	}

	/**
	 * @return 页面的输出（写入输出流的字节按encoding解码）
	 */
	public String acquireString() throws JspException {
		RequestDispatcher dispatcher = request.getRequestDispatcher(url);
		// getRequestDispatcher returns null when the container cannot provide a dispatcher for the
		// path.
		if (dispatcher == null) {
			throw new JspException("找不到页面: " + url);
		}
		final CharArrayWriter chars = new CharArrayWriter();
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HttpServletResponseWrapper wrapper = new HttpServletResponseWrapper(response) {
			// One writer per wrapper, so every getWriter call appends to the same char buffer.
			private final PrintWriter writer = new PrintWriter(chars);

			@Override
			public PrintWriter getWriter() {
				return writer;
			}

			@Override
			public ServletOutputStream getOutputStream() {
				// A new stream object on each call, but all of them write into the same byte
				// buffer.
				return new ServletOutputStream() {
					@Override
					public void write(int b) {
						bytes.write(b);
					}

					@Override
					public boolean isReady() {
						return true;
					}

					@Override
					public void setWriteListener(WriteListener listener) {
					}
				};
			}
		};
		try {
			dispatcher.include(request, wrapper);
			// Flushes the writer before the char buffer is read, so no written text is left
			// pending.
			wrapper.getWriter().flush();
			// Writer text always comes before stream bytes, so when a page uses both, their
			// relative order is not kept.
			return chars.toString() + bytes.toString(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new JspException(e);
		} catch (Exception e) {
			throw new JspException("页面输出失败: " + url, e);
		}
	}

	/**
	 * @return 当前请求中可包含的地址: 带上下文路径的地址去掉上下文路径
	 */
	public static String coverUrl(String url, PageContext pageContext) {
		return coverUrl(url, (HttpServletRequest) pageContext.getRequest());
	}

	public static String coverUrl(String url, HttpServletRequest request) {
		String contextPath = request.getContextPath();
		// With context "/app", "/app/sys/x.jsp" becomes "/sys/x.jsp", while "/apple/x.jsp" is kept
		// because the prefix test includes the slash; a null url or an empty context path returns
		// the url as given.
		if (url != null && contextPath.length() > 0 && url.startsWith(contextPath + "/")) {
			return url.substring(contextPath.length());
		}
		return url;
	}
}

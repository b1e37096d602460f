package com.selnotix.kmss.sys.cache.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A filter that keeps the content of the pages it supports: the first GET of a page is run and
 * its output kept under the key the subclass gives (CacheContext) until it expires; later GETs are
 * answered from the copy.
 */
public abstract class AbstractWebContentCache implements Filter {

	/**
	 * How one request is cached: its key, how long (seconds), its content type and the cache.
	 */
	public static class CacheContext implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String key;

		private final long expireSeconds;

		private final String contentType;

		private final transient AbstractWebContentCache cache;

		public CacheContext(String key, long expireSeconds, String contentType,
				AbstractWebContentCache cache) {
			this.key = key;
			this.expireSeconds = expireSeconds;
			this.contentType = contentType;
			this.cache = cache;
		}

		public String getKey() {
			return key;
		}

		public long getExpireSeconds() {
			return expireSeconds;
		}

		public String getContentType() {
			return contentType;
		}

		public AbstractWebContentCache getCache() {
			return cache;
		}
	}

	private static class Entry {
		final byte[] content;

		final String contentType;

		final long expireAt;

		Entry(byte[] content, String contentType, long expireAt) {
			this.content = content;
			this.contentType = contentType;
			this.expireAt = expireAt;
		}
	}

	private final Map<String, Entry> contents = new ConcurrentHashMap<String, Entry>();

	private String[] supportedUrlPrefix;

	/**
	 * The resource key of the cache's name.
	 */
	public abstract String getDisplayName();

	/**
	 * The resource key of the cache's description.
	 */
	public abstract String getDescription();

	/**
	 * The URLs (relative to the context, "*" as a trailing wildcard) whose content is cached.
	 */
	protected abstract String[] initSupportedUrlPrefix();

	/**
	 * How the current request is cached; null to not cache it.
	 */
	protected abstract CacheContext doGetCacheContextForCurRequest(HttpServletRequest request);

	/**
	 * Seconds a page stays cached, 5 minutes by default.
	 */
	protected long getDefaultCacheExpire(HttpServletRequest request) {
		return 300;
	}

	/**
	 * Drops every cached page.
	 */
	public void clear() {
		contents.clear();
	}

	protected boolean isSupported(HttpServletRequest request) {
		if (!"GET".equalsIgnoreCase(request.getMethod())) {
			return false;
		}
		if (supportedUrlPrefix == null) {
			supportedUrlPrefix = initSupportedUrlPrefix();
		}
		String url = request.getRequestURI().substring(request.getContextPath().length());
		if (request.getQueryString() != null) {
			url += "?" + request.getQueryString();
		}
		for (String prefix : supportedUrlPrefix) {
			if (prefix.endsWith("*") ? url.startsWith(prefix.substring(0, prefix.length() - 1))
					: url.equals(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {
		clear();
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		CacheContext cc = isSupported(request) ? doGetCacheContextForCurRequest(request) : null;
		if (cc == null) {
			chain.doFilter(req, resp);
			return;
		}
		Entry entry = contents.get(cc.getKey());
		if (entry != null && entry.expireAt > System.currentTimeMillis()) {
			response.setContentType(entry.contentType);
			response.getOutputStream().write(entry.content);
			return;
		}
		CapturingResponse capture = new CapturingResponse(response);
		chain.doFilter(req, capture);
		byte[] content = capture.getContent();
		if (capture.status == HttpServletResponse.SC_OK) {
			contents.put(cc.getKey(), new Entry(content, cc.getContentType(),
					System.currentTimeMillis() + cc.getExpireSeconds() * 1000));
		}
		response.getOutputStream().write(content);
	}

	/**
	 * Keeps what the page writes so it can be both cached and sent.
	 */
	private static class CapturingResponse extends HttpServletResponseWrapper {
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		private PrintWriter writer;

		private ServletOutputStream stream;

		int status = SC_OK;

		CapturingResponse(HttpServletResponse response) {
			super(response);
		}

		@Override
		public void setStatus(int sc) {
			status = sc;
			super.setStatus(sc);
		}

		@Override
		public void sendError(int sc) throws IOException {
			status = sc;
			super.sendError(sc);
		}

		@Override
		public void sendError(int sc, String msg) throws IOException {
			status = sc;
			super.sendError(sc, msg);
		}

		@Override
		public void sendRedirect(String location) throws IOException {
			status = SC_MOVED_TEMPORARILY;
			super.sendRedirect(location);
		}

		@Override
		public ServletOutputStream getOutputStream() {
			if (stream == null) {
				stream = new ServletOutputStream() {
					@Override
					public void write(int b) {
						buffer.write(b);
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
			return stream;
		}

		@Override
		public PrintWriter getWriter() throws IOException {
			if (writer == null) {
				writer = new PrintWriter(new OutputStreamWriter(buffer, getCharacterEncoding()));
			}
			return writer;
		}

		byte[] getContent() {
			if (writer != null) {
				writer.flush();
			}
			return buffer.toByteArray();
		}
	}
}

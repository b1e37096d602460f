/*
 * Servlet filter that logs one tab-separated line per request of a signed-in user through
 * FileLogger under type "request". It lets the request run first, then builds the line from the
 * session, user, client, browser, response content type, path and referer, plus the time taken.
 * Static resources, the logging modules' own paths, JavaScript and CSS responses are skipped, and
 * any failure while logging is swallowed so the response is not affected.
 */
package com.selnotix.kmss.dbcenter.behavior.request;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.dbcenter.behavior.config.BehaviorConfig;
import com.selnotix.kmss.dbcenter.behavior.logger.FileLogger;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestLogger implements Filter {

	private static final String TYPE = "request";

	/**
	 * Read and lowercased once at class load; formatUrl compares it against a lowercased referer.
	 */
	private static final String URLPREFIX = ResourceUtil.getKmssConfigString("kmss.urlPrefix").toLowerCase();

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		long t = System.currentTimeMillis();
		try {
			chain.doFilter(request, response);
		} finally {
			// Logging runs in finally, so requests that threw still get a line with their elapsed
			// time, and the empty catch keeps logging errors from replacing the request's own
			// outcome.
			try {
				doLog((HttpServletRequest) request, (HttpServletResponse) response, System.currentTimeMillis() - t);
			} catch (Throwable e) {
			}
		}
	}

	private void doLog(HttpServletRequest request, HttpServletResponse response, long dt)
			throws UnsupportedEncodingException {
		if (! BehaviorConfig.ENABLED) {
			return;
		}

		KMSSUser user = UserUtil.getKMSSUser();
		if (user.isAnonymous()) {
			return;
		}

		// Path relative to the web context, so the prefix checks below work for any context path.
		String uri = request.getRequestURI().substring(request.getContextPath().length());
		if (uri.startsWith("/resource/") || uri.startsWith("/sys/log/") || uri.startsWith("/dbcenter/behavior/")) {
			return;
		}

		// Null means a JavaScript or CSS response, which is not logged; a response with no content
		// type gives "" and is still logged.
		String contentType = formatContentType(response.getContentType());
		if (contentType == null) {
			return;
		}

		String queryStr = request.getQueryString();
		// Portal pages are recorded by the page id held in the session instead of their real query
		// string.
		if ("/sys/portal/page.jsp".equals(uri)) {
			String pageId = (String) request.getSession().getAttribute("selnotix_current_page_id");
			if (StringUtil.isNotNull(pageId)) {
				queryStr = "pageId=" + pageId;
			}
		}
		// With no query string, the method and fdId parameters are used instead, for example
		// "?method=view&fdId=5"; otherwise "?" is added, which also completes the portal "pageId="
		// string.
		if (StringUtil.isNull(queryStr)) {
			String method = request.getParameter("method");
			if (StringUtil.isNotNull(method)) {
				queryStr = "?method=" + method;
				String fdId = request.getParameter("fdId");
				if (StringUtil.isNotNull(fdId)) {
					queryStr += "&fdId=" + fdId;
				}
			} else {
				queryStr = "";
			}
		} else {
			queryStr = "?" + queryStr;
		}

		String userAgent = request.getHeader("User-Agent");
		String browser = null;
		String browserVersion = null;
		if (userAgent != null) {
			userAgent = userAgent.toLowerCase();
			// Order matters: IE11 has "trident" but no "msie", and Chrome's agent string also
			// contains "safari", so chrome must be tested before safari.
			if (userAgent.indexOf("msie") > -1) {
				browser = "msie";
				browserVersion = getBrowserVersion(userAgent, "msie ([\\d]+)");
			} else if (userAgent.indexOf("trident") > -1) { // ie11
				browser = "msie";
				browserVersion = getBrowserVersion(userAgent, "trident.*rv:([\\d]+)");
			} else if (userAgent.indexOf("firefox") > -1) {
				browser = "firefox";
				browserVersion = getBrowserVersion(userAgent, "firefox\\/([\\d]+)");
			} else if (userAgent.indexOf("chrome") > -1) {
				browser = "chrome";
				browserVersion = getBrowserVersion(userAgent, "chrome\\/([\\d]+)");
			} else if (userAgent.indexOf("opera") > -1) {
				browser = "opera";
				browserVersion = getBrowserVersion(userAgent, "opera\\.([\\d]+)");
			} else if (userAgent.indexOf("safari") > -1) {
				browser = "safari";
				browserVersion = getBrowserVersion(userAgent, " version\\/([\\d]+)");
			}
		}

		// Leading "1" is a record format marker; fields then follow in a fixed order ending with
		// the request duration in milliseconds.
		StringBuffer info = new StringBuffer("1");
		append(info, request.getSession().getId());
		append(info, System.currentTimeMillis());
		append(info, request.getRemoteAddr());
		append(info, user.getUserId());
		// URL-encoding keeps spaces and other special characters in the user name from breaking
		// the line format.
		append(info, URLEncoder.encode(user.getUserName(), "UTF-8"));
		append(info, MobileUtil.getClientType(new RequestContext(request)));
		append(info, browser);
		append(info, browserVersion);
		append(info, contentType);
		append(info, uri + queryStr);
		append(info, formatUrl(getRefererUrl(request)));
		append(info, dt);
		FileLogger.getInstance().info(TYPE, info.toString());
	}

	/**
	 * A null value still adds a tab, so every record keeps the same number of columns; tabs inside
	 * values become spaces for the same reason.
	 */
	private void append(StringBuffer info, String value) {
		info.append('\t');
		if (value != null) {
			info.append(value.trim().replace('\t', ' '));
		}
	}

	private void append(StringBuffer info, long value) {
		info.append('\t').append(value);
	}

	private String getBrowserVersion(String userAgent, String regex) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(userAgent);
		if (m.find()) {
			return m.group(1);
		} else {
			return null;
		}
	}

	/**
	 * Uses the Referer header first, then the URL-decoded docReferer cookie; if decoding fails,
	 * later cookies are still checked, and null is returned when nothing is found.
	 */
	private String getRefererUrl(HttpServletRequest request) {
		String referer = request.getHeader("referer");
		if (StringUtil.isNotNull(referer)) {
			return referer;
		}
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if ("docReferer".equals(cookie.getName())) {
					referer = cookie.getValue();
					if (referer != null) {
						try {
							return URLDecoder.decode(referer, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						}
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Strips the configured URL prefix so a referer to this server is stored as a relative path,
	 * for example the prefix followed by "/x.jsp" becomes "/x.jsp".
	 */
	private String formatUrl(String url) {
		if (url != null && url.toLowerCase().startsWith(URLPREFIX)) {
			return url.substring(URLPREFIX.length());
		}
		return url;
	}

	/**
	 * Maps a content type to a short label; "text/html;charset=UTF-8" gives "html", and an
	 * unlisted type such as "application/pdf;q=1" gives "application/pdf". Because html is tested
	 * first, "application/xhtml+xml" also gives "html".
	 */
	private String formatContentType(String contentType) {
		if (contentType == null) {
			return "";
		}
		contentType = contentType.toLowerCase();
		if (contentType.indexOf("javascript") > -1) {
			return null;
		} else if (contentType.indexOf("css") > -1) {
			return null;
		} else if (contentType.indexOf("html") > -1) {
			return "html";
		} else if (contentType.indexOf("json") > -1) {
			return "json";
		} else if (contentType.indexOf("xml") > -1) {
			return "xml";
		} else if (contentType.indexOf("image") > -1) {
			return "image";
		} else {
			int index = contentType.indexOf(";");
			if (index > -1) {
				return contentType.substring(0, index);
			} else {
				return contentType;
			}
		}
	}

	public void init(FilterConfig config) throws ServletException {
	}

	public void destroy() {
	}
}

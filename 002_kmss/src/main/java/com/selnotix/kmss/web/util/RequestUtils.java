package com.selnotix.kmss.web.util;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.Globals;
import com.selnotix.kmss.web.upload.FormFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Helpers on requests and their URIs. The URIs named here are those inside the application
 * (without context path): API calls under /api/{module}/{service}/..., data calls under
 * /data/{module}/{service}/....
 */
public class RequestUtils {
	private static final Logger logger = LoggerFactory
			.getLogger(RequestUtils.class);

	private static final String API_URI_PREFIX = "/" + Globals.API_URL_PREFIX
			+ "/";

	private static final String DATA_URI_PREFIX = "/" + Globals.DATA_URL_PREFIX
			+ "/";

	/**
	 * Prefix of the shadow URIs under which cloud clients reach the same handlers.
	 */
	private static final String CLOUD_SHADOW_PREFIX = "/cloud";

	/**
	 * Sets the bean properties named by the request parameters (first value for a single value,
	 * all values for an array, nested and indexed names such as list[0].fdName included) and by
	 * the uploaded files of a multipart request. Names that are no property are skipped.
	 */
	public static void populate(Object bean, HttpServletRequest request)
			throws ServletException {
		for (Enumeration<String> names = request.getParameterNames(); names
				.hasMoreElements();) {
			String name = names.nextElement();
			setProperty(bean, name, request.getParameterValues(name));
		}
		if (request instanceof MultipartHttpServletRequest) {
			Map<String, List<MultipartFile>> files = ((MultipartHttpServletRequest) request)
					.getMultiFileMap();
			for (Map.Entry<String, List<MultipartFile>> entry : files.entrySet()) {
				List<MultipartFile> list = entry.getValue();
				if (!list.isEmpty() && list.get(0) instanceof FormFile) {
					setProperty(bean, entry.getKey(), list.get(0));
				}
			}
		}
	}

	private static void setProperty(Object bean, String name, Object value) {
		try {
			BeanUtils.setProperty(bean, name, value);
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("parameter " + name + " not set on "
						+ bean.getClass().getName(), e);
			}
		}
	}

	/**
	 * The request URI inside the application: no context path, no ;jsessionid.
	 */
	public static String getRequestURI(HttpServletRequest request) {
		String uri = request.getRequestURI();
		if (uri == null) {
			return "";
		}
		int i = uri.indexOf(';');
		if (i > -1) {
			uri = uri.substring(0, i);
		}
		String contextPath = request.getContextPath();
		if (StringUtil.isNotNull(contextPath) && uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		return uri;
	}

	public static boolean isApiUri(String uri) {
		return uri != null && uri.startsWith(API_URI_PREFIX);
	}

	public static boolean isDataUri(String uri) {
		return uri != null && uri.startsWith(DATA_URI_PREFIX);
	}

	public static boolean isApiRequest(HttpServletRequest request) {
		return isApiUri(getRequestURI(request));
	}

	public static boolean isDataRequest(HttpServletRequest request) {
		return isDataUri(getRequestURI(request));
	}

	/**
	 * Whether the request was started as an API call: on an error page the original URI is the
	 * one the container kept for it.
	 */
	public static boolean isMarkApiRequest(HttpServletRequest request) {
		Object origin = request.getAttribute(RequestDispatcher.ERROR_REQUEST_URI);
		if (origin instanceof String) {
			String uri = (String) origin;
			String contextPath = request.getContextPath();
			if (StringUtil.isNotNull(contextPath) && uri.startsWith(contextPath)) {
				uri = uri.substring(contextPath.length());
			}
			return isApiUri(uri);
		}
		return isApiRequest(request);
	}

	/**
	 * @return {module, service} of /api/{module}/{service}/... or /data/{module}/{service}/...;
	 *         parts not found are null
	 */
	public static String[] extractModuleAndServiceNameFromUri(String uri) {
		String[] result = new String[2];
		if (uri == null) {
			return result;
		}
		String rest = null;
		for (String prefix : new String[] { API_URI_PREFIX, DATA_URI_PREFIX }) {
			int i = uri.indexOf(prefix);
			if (i > -1) {
				rest = uri.substring(i + prefix.length());
				break;
			}
		}
		if (rest == null) {
			return result;
		}
		int q = rest.indexOf('?');
		if (q > -1) {
			rest = rest.substring(0, q);
		}
		String[] parts = rest.split("/");
		for (int i = 0; i < 2 && i < parts.length; i++) {
			result[i] = StringUtil.isNull(parts[i]) ? null : parts[i];
		}
		return result;
	}

	/**
	 * The shadow of a URI pattern under which cloud clients reach it.
	 */
	public static String createCloudUsedShadowUri(String uri) {
		if (uri == null || uri.startsWith(CLOUD_SHADOW_PREFIX + "/")) {
			return uri;
		}
		return CLOUD_SHADOW_PREFIX + (uri.startsWith("/") ? uri : "/" + uri);
	}

	/**
	 * The URI a shadow URI stands for; other URIs are returned as they are.
	 */
	public static String recoverOriginUri(String uri) {
		if (uri != null && uri.startsWith(CLOUD_SHADOW_PREFIX + "/")) {
			return uri.substring(CLOUD_SHADOW_PREFIX.length());
		}
		return uri;
	}

	/**
	 * The page to go to after login (parameter j_redirectto).
	 */
	public static String getRedirectTo(HttpServletRequest request) {
		return request.getParameter(Globals.REDIRECT_TO_KEY);
	}

	/**
	 * The name under which this application is known to the cloud services
	 * (ekp.cloud.expose.appname).
	 */
	public static String getAppName() {
		String name = ResourceUtil.getKmssConfigString("ekp.cloud.expose.appname");
		return StringUtil.isNull(name) ? "origin-ekp" : name;
	}

	/**
	 * scheme://host:port of the request.
	 */
	private static URL serverURL(HttpServletRequest request)
			throws MalformedURLException {
		return new URL(request.getScheme(), request.getServerName(), request
				.getServerPort(), "");
	}

	/**
	 * The absolute URL of a path of this application.
	 */
	public static URL absoluteURL(HttpServletRequest request, String path)
			throws MalformedURLException {
		return new URL(serverURL(request), request.getContextPath() + path);
	}

	/**
	 * The URL of the request, without query.
	 */
	public static URL requestURL(HttpServletRequest request)
			throws MalformedURLException {
		return new URL(serverURL(request), request.getRequestURI());
	}
}

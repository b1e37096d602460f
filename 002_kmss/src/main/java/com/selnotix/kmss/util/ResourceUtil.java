package com.selnotix.kmss.util;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.config.action.SysConfigAdminUtil;
import com.selnotix.kmss.sys.config.constant.SysConfigConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源工具类：读取各模块的国际化资源及 kmssconfig 配置。
 * 
 * A message key "sys-organization:sysOrgPerson.fdName" names the bundle "sys-organization",
 * which is the class path resource com/selnotix/kmss/sys/organization/ApplicationResources
 * (_zh_CN, _en_US ...).properties; a key without bundle reads the root ApplicationResources.
 */
public class ResourceUtil {

	private static final Logger logger = LoggerFactory.getLogger(ResourceUtil.class);

	/**
	 * Session attribute holding the locale the user chose.
	 */
	public static final String LOCALE_KEY = "com.selnotix.kmss.web.action.LOCALE";

	public static final String APPLICATION_RESOURCE_NAME = "ApplicationResources";

	private static Properties kmssConfig;

	/**
	 * The kmss.resource.path setting: the folder for files the system writes.
	 */
	public static final String KMSS_RESOURCE_PATH = getKmssConfigString("kmss.resource.path");

	/**
	 * Set by SetCharacterEncodingFilter from its safeMode parameter.
	 */
	public static boolean isSafeMode = false;

	// ---------------- kmssconfig ----------------

	/**
	 * Loaded once: kmssconfigDefault.properties first, then kmssconfig.properties over it, as
	 * SysConfigAdminUtil reads them (decrypting when the admin settings say so). A missing file
	 * leaves the settings empty.
	 */
	private static synchronized Properties getKmssConfigProperties() {
		if (kmssConfig == null) {
			Properties p = new Properties();
			try {
				File defaults = new File(SysConfigConstant.KMSS_CONFIG_DEFAULT_PROPERTIES_PATH);
				if (defaults.isFile()) {
					InputStream in = new FileInputStream(defaults);
					try {
						SysConfigAdminUtil.loadProperties(p, in, "UTF-8");
					} finally {
						in.close();
					}
				}
				SysConfigAdminUtil.loadKmssConfigProperties(p);
			} catch (Exception | LinkageError e) {
				logger.error("加载 kmssconfig 配置出错", e);
			}
			kmssConfig = p;
		}
		return kmssConfig;
	}

	/**
	 * The value of the key in kmssconfig.properties, or null.
	 */
	public static String getKmssConfigString(String key) {
		return getKmssConfigProperties().getProperty(key);
	}

	/**
	 * Every kmssconfig entry whose key starts with the prefix.
	 */
	public static Map<String, String> getKmssConfig(String prefix) {
		Map<String, String> rtn = new HashMap<String, String>();
		for (Map.Entry<Object, Object> entry : getKmssConfigProperties().entrySet()) {
			String key = entry.getKey().toString();
			if (prefix == null || key.startsWith(prefix)) {
				rtn.put(key, String.valueOf(entry.getValue()));
			}
		}
		return rtn;
	}

	// ---------------- messages ----------------

	/**
	 * The class path base name of a bundle: null gives the root ApplicationResources,
	 * "sys-organization" gives com.selnotix.kmss.sys.organization.ApplicationResources.
	 */
	public static String getBundleName(String bundle) {
		if (StringUtil.isNull(bundle)) {
			return APPLICATION_RESOURCE_NAME;
		}
		return "com.selnotix.kmss." + bundle.replace('-', '.') + "." + APPLICATION_RESOURCE_NAME;
	}

	private static final ResourceBundle.Control NO_FALLBACK = ResourceBundle.Control
			.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private static String lookup(String key, String bundle, Locale locale, boolean fallback) {
		if (key == null) {
			return null;
		}
		if (bundle == null) {
			int index = key.indexOf(':');
			if (index > -1) {
				bundle = key.substring(0, index);
				key = key.substring(index + 1);
			}
		}
		if (locale == null) {
			locale = getLocaleByUser();
		}
		try {
			ResourceBundle rb = fallback
					? ResourceBundle.getBundle(getBundleName(bundle), locale)
					: ResourceBundle.getBundle(getBundleName(bundle), locale, NO_FALLBACK);
			return rb.containsKey(key) ? rb.getString(key) : null;
		} catch (MissingResourceException e) {
			return null;
		}
	}

	private static String format(String text, Object[] params) {
		if (text == null || params == null || params.length == 0) {
			return text;
		}
		return MessageFormat.format(text, params);
	}

	/**
	 * The text of the key in the current user's locale, or null when there is none.
	 */
	public static String getString(String key) {
		return lookup(key, null, null, true);
	}

	public static String getString(String key, Locale locale) {
		return lookup(key, null, locale, true);
	}

	public static String getString(String key, String bundle) {
		return lookup(key, bundle, null, true);
	}

	public static String getString(String key, String bundle, Locale locale) {
		return lookup(key, bundle, locale, true);
	}

	/**
	 * The text with {0} replaced by the parameter.
	 */
	public static String getString(String key, String bundle, Locale locale, Object param) {
		if (param instanceof Object[]) {
			return getString(key, bundle, locale, (Object[]) param);
		}
		return format(lookup(key, bundle, locale, true), new Object[] { param });
	}

	public static String getString(String key, String bundle, Locale locale, Object[] params) {
		return format(lookup(key, bundle, locale, true), params);
	}

	/**
	 * With official, the text in the official language, else as getString(key).
	 */
	public static String getString(String key, boolean official) {
		return official ? getOfficialString(key) : getString(key);
	}

	/**
	 * The text in the locale chosen in the session, else the user's.
	 */
	public static String getString(HttpSession session, String key) {
		return lookup(key, null, getLocale(session), true);
	}

	public static String getString(HttpSession session, String key, String bundle) {
		return lookup(key, bundle, getLocale(session), true);
	}

	/**
	 * The text in the locale of the request's user.
	 */
	public static String getString(HttpServletRequest request, String key, String bundle) {
		return lookup(key, bundle, getLocale(request), true);
	}

	public static String getString(HttpServletRequest request, String key, String bundle,
			Object[] params) {
		return format(lookup(key, bundle, getLocale(request), true), params);
	}

	/**
	 * The text exactly in that locale's file or the base file, without falling back to the
	 * locale of the machine; null when missing.
	 */
	public static String getStringValue(String key, String bundle, Locale locale) {
		return lookup(key, bundle, locale, false);
	}

	/**
	 * The text in the official language of the system (kmss.lang.official).
	 */
	public static String getOfficialString(String key) {
		return lookup(key, null, getOfficialLocale(), true);
	}

	public static String getOfficialString(String key, String bundle) {
		return lookup(key, bundle, getOfficialLocale(), true);
	}

	private static final Pattern MESSAGE_KEY = Pattern.compile("\\{([^{}]+)\\}");

	/**
	 * Replaces every "{bundle:key}" in the text with the key's text; a key without text stays as
	 * it is written.
	 */
	public static String getMessage(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = MESSAGE_KEY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = getString(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// ---------------- locale ----------------

	/**
	 * "zh-CN", "zh_CN" or "en" as a locale; empty text gives null.
	 */
	public static Locale getLocale(String lang) {
		if (StringUtil.isNull(lang)) {
			return null;
		}
		String[] parts = lang.trim().split("[-_]");
		if (parts.length > 1) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0]);
	}

	/**
	 * The official language (kmss.lang.official), Locale.CHINA when not set.
	 */
	public static Locale getOfficialLocale() {
		Locale locale = getLocale(getKmssConfigString("kmss.lang.official"));
		return locale == null ? Locale.CHINA : locale;
	}

	/**
	 * The logged-in user's locale, or the official one without a user.
	 */
	public static Locale getLocaleByUser() {
		KMSSUser user = UserUtil.getKMSSUser();
		if (user != null && user.getLocale() != null) {
			return user.getLocale();
		}
		return getOfficialLocale();
	}

	private static Locale getLocale(HttpServletRequest request) {
		return getLocale(request == null ? null : request.getSession(false));
	}

	private static Locale getLocale(HttpSession session) {
		if (session != null && session.getAttribute(LOCALE_KEY) instanceof Locale) {
			return (Locale) session.getAttribute(LOCALE_KEY);
		}
		return getLocaleByUser();
	}

	private static String toLangString(Locale locale) {
		if (locale == null) {
			return null;
		}
		return StringUtil.isNull(locale.getCountry()) ? locale.getLanguage()
				: locale.getLanguage() + "-" + locale.getCountry();
	}

	/**
	 * The user's locale as text such as "zh-CN".
	 */
	public static String getLocaleStringByUser() {
		return toLangString(getLocaleByUser());
	}

	public static String getLocaleStringByUser(HttpServletRequest request) {
		return toLangString(getLocale(request));
	}

	private static final Pattern UA_LANG = Pattern
			.compile("(?:^|[\\s;/(])([a-z]{2})[-_]([A-Za-z]{2})(?=$|[\\s;)/])");

	/**
	 * The language a client names in its User-Agent, e.g. "... Language/en-US", or null.
	 */
	public static Locale getLocaleByUA(String userAgent) {
		if (userAgent == null) {
			return null;
		}
		Matcher m = UA_LANG.matcher(userAgent);
		if (m.find()) {
			return new Locale(m.group(1), m.group(2).toUpperCase());
		}
		return null;
	}

	/**
	 * Takes the language from the j_lang parameter or the X-Accept-Language header and makes it
	 * the logged-in user's locale, also kept in the session.
	 */
	public static void setUserLocal(HttpServletRequest request) {
		String lang = request.getParameter("j_lang");
		if (StringUtil.isNull(lang)) {
			lang = request.getHeader("X-Accept-Language");
		}
		Locale locale = getLocale(lang);
		if (locale == null) {
			return;
		}
		KMSSUser user = UserUtil.getKMSSUser(request);
		if (user != null) {
			user.setLocale(locale);
		}
		request.getSession().setAttribute(LOCALE_KEY, locale);
	}

	/**
	 * Keeps the current language in the j_lang cookie.
	 */
	public static void addLangCookie(ServletRequest request, ServletResponse response) {
		HttpServletRequest req = (HttpServletRequest) request;
		String lang = toLangString(getLocale(req));
		if (lang == null) {
			return;
		}
		Cookie cookie = new Cookie("j_lang", lang);
		String path = req.getContextPath();
		cookie.setPath(StringUtil.isNull(path) ? "/" : path);
		cookie.setMaxAge(365 * 24 * 60 * 60);
		((HttpServletResponse) response).addCookie(cookie);
	}
}

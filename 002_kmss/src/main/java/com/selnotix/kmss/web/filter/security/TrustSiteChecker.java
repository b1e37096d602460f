package com.selnotix.kmss.web.filter.security;

import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.AntPathMatcher;

/**
 * Checks where a request comes from against the trusted sites of the security settings
 * (kmssRedirecttoAllowdomainnames, used when kmssRedirecttoCheck is on).
 */
public class TrustSiteChecker {

	private static final AntPathMatcher MATCHER = new AntPathMatcher();

	/**
	 * @return the trusted sites (e.g. https://a.example.com), or null when none are set
	 */
	public static String[] getTrustSite() {
		String sites = PasswordSecurityConfig.newInstance()
				.getKmssRedirecttoAllowdomainnames();
		if (StringUtil.isNull(sites)) {
			return null;
		}
		return sites.trim().split("\\s*[,;]\\s*");
	}

	/**
	 * Whether the referring page may call this request: always when the check is off or there
	 * is no referer, else when it is one of this site's pages (if allowSameSite) or starts with a
	 * trusted site.
	 */
	public static boolean check(String referer, HttpServletRequest request,
			boolean allowSameSite) {
		if (StringUtil.isNull(referer)
				|| !"true".equals(PasswordSecurityConfig.newInstance()
						.getKmssRedirecttoCheck())) {
			return true;
		}
		String lower = referer.toLowerCase();
		if (allowSameSite) {
			String self = (request.getScheme() + "://" + request.getServerName())
					.toLowerCase();
			if (lower.equals(self) || lower.startsWith(self + ":")
					|| lower.startsWith(self + "/")) {
				return true;
			}
		}
		String[] sites = getTrustSite();
		if (sites != null) {
			for (String site : sites) {
				if (StringUtil.isNotNull(site)
						&& ("*".equals(site) || startsWithSite(lower, site))) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean startsWithSite(String lower, String site) {
		String s = site.toLowerCase();
		if (s.endsWith("/")) {
			return lower.startsWith(s);
		}
		return lower.equals(s) || lower.startsWith(s + ":") || lower.startsWith(s + "/")
				|| lower.startsWith(s + "?") || lower.startsWith(s + "#");
	}

	/**
	 * Whether a request without referer may pass: always unless kmssRequestCheckIfUnknownReferer
	 * is on, then only on the paths of whiteListIfUnknownReferer (Ant patterns).
	 */
	public static boolean checkIfUnknownReferer(HttpServletRequest request) {
		if (StringUtil.isNotNull(request.getHeader("referer"))) {
			return true;
		}
		PasswordSecurityConfig config = PasswordSecurityConfig.newInstance();
		if (!"true".equals(config.getKmssRequestCheckIfUnknownReferer())) {
			return true;
		}
		String whiteList = config.getWhiteListIfUnknownReferer();
		if (StringUtil.isNull(whiteList)) {
			return false;
		}
		String path = request.getServletPath();
		if (request.getPathInfo() != null) {
			path += request.getPathInfo();
		}
		for (String pattern : whiteList.trim().split("\\s*[,;]\\s*")) {
			if (StringUtil.isNotNull(pattern) && MATCHER.match(pattern, path)) {
				return true;
			}
		}
		return false;
	}
}

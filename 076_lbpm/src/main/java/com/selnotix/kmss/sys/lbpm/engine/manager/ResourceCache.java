/*
 * Adds an s_cache query parameter to a URL, taking its value from the request attribute LUI_Cache
 * or, failing that, from the s_cache request parameter. A blank url or a null request gives an
 * empty string, and when neither source has a value the url is returned unchanged.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public abstract class ResourceCache {

	public static String cache(String url, HttpServletRequest request) {
		if (StringUtil.isNull(url) || request == null) {
			return "";
        }
		String cache = (String) request.getAttribute("LUI_Cache");
		if (StringUtil.isNull(cache)) {
			cache = request.getParameter("s_cache");
			if (StringUtil.isNull(cache)) {
				return url;
            }
		}
		// A url that already contains s_cache= is left alone; otherwise & or ? is chosen by
		// whether a query exists, so /a.js?x=1 becomes /a.js?x=1&s_cache=v.
		if (url.indexOf("s_cache=") < 0) {

			if (url.indexOf("?") >= 0) {
				url += "&s_cache=" + cache;
			} else {
				url += "?s_cache=" + cache;
			}
		}
		return url;
    }
}

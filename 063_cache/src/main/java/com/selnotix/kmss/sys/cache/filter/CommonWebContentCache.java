package com.selnotix.kmss.sys.cache.filter;

import javax.servlet.http.HttpServletRequest;

/**
 * A page cache keyed by the whole request URL (path and query), as HTML.
 */
public abstract class CommonWebContentCache extends AbstractWebContentCache {

	@Override
	protected CacheContext doGetCacheContextForCurRequest(HttpServletRequest request) {
		String key = request.getRequestURI()
				+ (request.getQueryString() == null ? "" : "?" + request.getQueryString());
		return new CacheContext(key, getDefaultCacheExpire(request), "text/html;charset=UTF-8",
				this);
	}
}

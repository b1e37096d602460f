/*
 * Caches the HTML produced by the anonymous data view, storing one entry per document id taken
 * from the fdId request parameter.
 */
package com.selnotix.kmss.sys.anonym.cache;

import com.selnotix.kmss.sys.cache.filter.AbstractWebContentCache;
import com.selnotix.kmss.sys.cache.filter.CommonWebContentCache;

import javax.servlet.http.HttpServletRequest;

public class SysAnonymPageCache extends CommonWebContentCache {

	public static final String DATA_VIEW = "dataview:";
	
	public SysAnonymPageCache() {
	}

	@Override
	public String getDisplayName() {
		return "sys-anonym:pagecache.dataview";
	}

	@Override
	public String getDescription() {
		return "sys-anonym:pagecache.dataview.desc";
	}

	@Override
	protected AbstractWebContentCache.CacheContext doGetCacheContextForCurRequest(
			HttpServletRequest request) {
		// A missing fdId gives null, so all such requests share the key dataview:null.
		String fdId = request.getParameter("fdId");
		AbstractWebContentCache.CacheContext cc = new AbstractWebContentCache.CacheContext(DATA_VIEW + fdId,
				getDefaultCacheExpire(request), "text/html;charset=UTF-8",
				this);
		return cc;
	}

	/**
	 * Limits this cache to the dataView method of sysAnonymData.do.
	 */
	@Override
	protected String[] initSupportedUrlPrefix() {
		return new String[]{
			"/sys/anonym/sysAnonymData.do?method=dataView*",
		};
	}

}

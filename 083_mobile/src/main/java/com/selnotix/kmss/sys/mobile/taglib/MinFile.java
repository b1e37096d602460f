/*
 * Wraps the compressed-resource URL from MinFilePath in a link or script element whose s_cache
 * query comes from ResourceCacheFilter.mobileCache. Subclasses override getCache and getType to
 * change the query value and the element kind.
 */
package com.selnotix.kmss.sys.mobile.taglib;

import com.selnotix.kmss.web.filter.ResourceCacheFilter;

/**
 * 压缩File文件，非配置压缩
 */
public class MinFile extends MinFilePath {

	protected String getCache() {
		return ResourceCacheFilter.mobileCache;
	}

	protected String getTagHtml() {
		String cache = getCache();
		// Only a type of "css", in any case, gives a stylesheet link; every other type, including
		// null, gives a script element.
		if ("css".equalsIgnoreCase(getType())) {
			return new StringBuilder(
					"<link rel=\"stylesheet\" type=\"text/css\" href=\"{url}?s_cache=")
					.append(cache).append("\"></link>").toString();
		} else {
			return new StringBuilder(
					"<script type=\"text/javascript\" src=\"{url}?s_cache=")
					.append(cache).append("\"></script>").toString();
		}
	}

	@Override
	protected String getOutputHTML() {
		String url = getFileUrl();
		if (url != null) {
			// The "{url}" placeholder in the template is filled with the resolved URL; with no URL
			// nothing is printed.
			return getTagHtml().replaceAll("\\{url\\}", url);
		}
		return null;
	}
	

}

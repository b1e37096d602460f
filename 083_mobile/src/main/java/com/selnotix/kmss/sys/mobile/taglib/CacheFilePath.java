/*
 * Prints a bare resource URL, not an element, taken from the default-resource mapping or the
 * inherited compressed-file lookup, with "?s_cache=" appended. The cache value is a timestamp in
 * phone dev mode, otherwise the MD5 cached under the name.
 */
package com.selnotix.kmss.sys.mobile.taglib;

import com.selnotix.kmss.sys.mobile.md5.DefaultResource;
import com.selnotix.kmss.sys.mobile.md5.Md5Cache;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * 压缩File路径
 */
public class CacheFilePath extends MinFilePath {

	private static final long serialVersionUID = -259531136004969307L;

	@Override
	protected String getFileUrl() {
		Properties properties = DefaultResource.get();
		String fileUrl = super.getFileUrl();
		// A mapping for the name overrides the inherited URL, even when the inherited lookup
		// returned null.
		if (properties.containsKey(getName()) ) {
			fileUrl = new StringBuilder()
				.append(
					((HttpServletRequest) pageContext.getRequest())
							.getContextPath()).append(
					properties.getProperty(getName())).toString();
		}
		String cache = getCache();
		// The query is added only when both parts are non-empty, so a name with no cached MD5
		// yields the plain URL.
		if (StringUtil.isNotNull(fileUrl) && StringUtil.isNotNull(cache)) {
			fileUrl = new StringBuilder().append(fileUrl).append("?s_cache=")
					.append(cache).toString();
		}
		return fileUrl;
	}

	private String getCache() {
		String cache = null;
		String dev = ResourceUtil
				.getKmssConfigString("third.phone.dev.enabled");
		if ("true".equals(dev)) {
			cache = String.valueOf(System.currentTimeMillis());
		} else {
			// Unlike CacheFile, no hash is computed here and cacheType is not consulted.
			String md5 = Md5Cache.get(getName());
			if (StringUtil.isNotNull(md5)) {
				cache = md5;
			}
		}
		return cache;
	}

}

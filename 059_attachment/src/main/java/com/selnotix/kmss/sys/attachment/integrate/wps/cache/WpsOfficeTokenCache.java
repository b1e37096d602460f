/*
 * Maps each user name to a token string in a KmssCache built once from this class's CacheConfig
 * with cache type 3. getInstance returns one holder-created instance, and because the cache is
 * static, every instance reads and writes the same entries.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.cache;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.StringUtil;

/**
 * WPS文件版本的套件版的TokenCache
 *
 */
public class WpsOfficeTokenCache {
	private static CacheConfig config = CacheConfig
			.get(WpsOfficeTokenCache.class);
	private static KmssCache cache = new KmssCache(WpsOfficeTokenCache.class,
			config.setCacheType(3));

	static class Singleton {
		private static WpsOfficeTokenCache instance = new WpsOfficeTokenCache();
	}

	public static WpsOfficeTokenCache getInstance() {
		return Singleton.instance;
	}

	public void set(String userName, String token) {
		cache.put(userName, token);
	}

	public String get(String userName) {
		return (String) cache.get(userName);
	}

	public void delete(String userName) {
		cache.remove(userName);
	}

	/**
	 * True only if the cached value passes StringUtil.isNotNull, so an absent user yields false.
	 */
	public Boolean isExist(String userName) {
		String tokenString = (String) cache.get(userName);

		if (StringUtil.isNotNull(tokenString)) {
			return true;
		}

		return false;
	}
}

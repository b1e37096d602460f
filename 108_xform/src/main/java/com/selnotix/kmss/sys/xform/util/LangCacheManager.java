/*
 * Static wrapper around one shared cache that holds parsed form language maps keyed by form file
 * path. putCache removes any existing entry before it stores the new one.
 */
package com.selnotix.kmss.sys.xform.util;

import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;

import java.util.Map;

/**
 * 表单多语言缓存
 */
public class LangCacheManager {

	private static final KmssCache cache = new KmssCache(SysFormTemplate.class);

	public static void removeCache(String fileName) {
		cache.remove(fileName);
	}

	public static void putCache(String fileName, Map value) {
		removeCache(fileName);
		cache.put(fileName, value);
	}

	public static Map getCache(String fileName) {
		return (Map) cache.get(fileName);
	}

	public static void clear() {
		cache.clear();
	}

}

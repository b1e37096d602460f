/*
 * Static holder of a KmssCache of configuration maps keyed by configuration class name. Misses are
 * loaded through the DAO's findByKey. BaseAppConfig reads from it on construction and evicts its
 * own entry after save.
 */
package com.selnotix.kmss.sys.appconfig.model;

import com.selnotix.kmss.sys.appconfig.dao.ISysAppConfigDao;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.CacheLoader;
import com.selnotix.kmss.sys.cache.KmssCache;

import java.util.Map;

public class BaseAppconfigCache {
	protected static ISysAppConfigService sysAppConfigService;
	
	private static KmssCache cache;

	static {
		// 统一缓存方式，限制可缓存最大数据量
		CacheConfig config = CacheConfig.get(BaseAppConfig.class);
		// 无数据default防止缓存穿透
		config.returnNullWhenLoading = false;
		config.maxElementsInMemory = 500;
		// 保存后移除缓存，下次读取时重新加载（不在后台刷新时继续返回旧值）
		config.updateWhenRemove = false;
		// 返回map
		config.setCacheLoader(new CacheLoader() {
			@Override
			public Object load(String key) throws Exception {
				// BaseAppConfig's constructor sets this reference, so before any instance exists a
				// miss loads nothing.
				if (sysAppConfigService == null) {
					return null;
				}
				return ((ISysAppConfigDao) sysAppConfigService.getBaseDao()).findByKey(key);
			}
		});
		// 二级缓存设置与bean保持同步
		cache = new KmssCache(BaseAppConfig.class);

	}

	/**
	 * 返回值要确保不返回空值，否则在二级缓存加载时候，无法防止缓存穿透
	 */
	public static Map<String, String> getCacheData(String key) {
		return (Map<String, String>) cache.get(key);
	}

	public static void update(String key) {
		// 当对象保存时候 需要刷新二级缓存
		cache.remove(key);
	}

	public static void clear() {
		cache.clear();
	}
}

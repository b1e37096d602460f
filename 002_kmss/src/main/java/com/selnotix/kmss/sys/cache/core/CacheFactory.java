/*
 * Contract for cache back ends: init is called before use, getCache returns a cache per name and
 * configuration, and destory is called at shutdown.
 */
package com.selnotix.kmss.sys.cache.core;

import com.selnotix.kmss.sys.cache.CacheConfig;

/**
 * 缓存工厂：按名称和配置提供缓存
 */
public interface CacheFactory {

	Cache getCache(String name, CacheConfig config);

	/**
	 * 工厂开始使用前调用
	 */
	void init();

	/**
	 * 工厂停止使用时调用，释放资源
	 */
	void destory();

}

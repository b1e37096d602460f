/*
 * Singleton that picks a CacheFactory per cache configuration and creates and inits each factory
 * once, on first use. getCache looks up a missing config by name, then getFactory chooses the
 * factory. Cluster caches go to a Redis factory when remote caching is enabled, and otherwise to a
 * cluster factory built over the local factory. Every other type uses the local EhCache factory.
 */
package com.selnotix.kmss.sys.cache.core;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.cluster.ClusterCacheFactoryImpl;
import com.selnotix.kmss.sys.cache.ehcache.EhCacheImpl;
import com.selnotix.kmss.sys.cache.redis.RedisCacheFactoryImpl;

import net.sf.ehcache.CacheManager;

/**
 * 缓存管理器：按缓存配置选择缓存实现。
 * 本地缓存使用EhCache；群集缓存在启用Redis时使用Redis（各服务器共享），
 * 否则使用本地缓存并通过群集消息通知其它服务器。
 */
public class KmssCacheManager {

	private static final KmssCacheManager instance = new KmssCacheManager();

	public static KmssCacheManager getInstance() {
		return instance;
	}

	private CacheFactory localFactory;

	private CacheFactory clusterFactory;

	private CacheFactory remoteFactory;

	private KmssCacheManager() {
	}

	/**
	 * @param name 缓存名（一般为类名）
	 * @param config 缓存配置，为空时取该名称登记的配置
	 */
	public Cache getCache(String name, CacheConfig config) {
		if (config == null) {
			config = CacheConfig.get(name, true);
		}
		return getFactory(config).getCache(name, config);
	}

	/**
	 * Synchronized so two threads cannot create and init the same factory twice. The nested
	 * getLocalFactory call re-enters the same monitor.
	 */
	private synchronized CacheFactory getFactory(CacheConfig config) {
		if (config.cacheType == CacheConfig.TYPE_CLUSTER) {
			if (CacheConfig.isRemoteEnabled()) {
				if (remoteFactory == null) {
					remoteFactory = init(new RedisCacheFactoryImpl());
				}
				return remoteFactory;
			}
			if (clusterFactory == null) {
				// The cluster factory reuses the one local factory instead of creating a second
				// EhCache manager.
				clusterFactory = init(new ClusterCacheFactoryImpl(getLocalFactory()));
			}
			return clusterFactory;
		}
		return getLocalFactory();
	}

	private synchronized CacheFactory getLocalFactory() {
		if (localFactory == null) {
			localFactory = init(new EhCacheFactory());
		}
		return localFactory;
	}

	private static CacheFactory init(CacheFactory factory) {
		factory.init();
		return factory;
	}

	/**
	 * 本机内存缓存（EhCache），同名缓存共用
	 */
	private static class EhCacheFactory extends AbstractCacheFactory {

		private CacheManager manager;

		@Override
		public void init() {
			// CacheManager.create returns EhCache's singleton manager, so destory shuts down that
			// shared manager.
			manager = CacheManager.create();
		}

		@Override
		public synchronized Cache getCache(String name, CacheConfig config) {
			net.sf.ehcache.Cache cache = manager.getCache(name);
			// The configuration applies only when the named cache is first created. Later calls
			// get the existing cache, but each wrapper still holds the config that was passed in.
			if (cache == null) {
				cache = new net.sf.ehcache.Cache(name,
						config.maxElementsInMemory, config.overflowToDisk,
						config.eternal, config.timeToLiveSeconds,
						config.timeToIdleSeconds);
				manager.addCache(cache);
			}
			return new EhCacheImpl(cache, config);
		}

		@Override
		public void destory() {
			manager.shutdown();
		}

	}

}

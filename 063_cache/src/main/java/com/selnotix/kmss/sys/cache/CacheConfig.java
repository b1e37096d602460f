/*
 * Holds the tuning settings for one named cache, plus a static registry that hands out a single
 * shared CacheConfig per name. The registry creates entries lazily under a class-wide lock. Static
 * helpers report whether the Redis remote cache and the Hibernate cache are switched on. Because
 * every caller for a name receives the same object, a field change made through one holder is seen
 * by all others.
 */
package com.selnotix.kmss.sys.cache;

import com.selnotix.kmss.sys.cache.redis.RedisConfig;

import java.util.HashMap;
import java.util.Map;

public class CacheConfig {
    public static final String HBM_CACHE_PROVIDER =
            "com.selnotix.kmss.sys.cache.hibernate.HbmRedisCacheProvider";

    public static final int TYPE_LOCAL = 1;

    public static final int TYPE_CLUSTER = 2;

    /**
     * 是否启用Redis远程缓存
     */
    public static boolean isRemoteEnabled() {
        return RedisConfig.ENABLED;
    }

    /**
     * Hibernate是否使用Redis
     */
    public static boolean isHibernateCacheEnable() {
        return RedisConfig.HIBERNATECACHE_ENABLED;
    }

    // 最多缓存对象数
    public int maxElementsInMemory = 10;

    // 是否溢出到磁盘
    public boolean overflowToDisk = true;

    // 是否永不过期
    public boolean eternal = true;

    // 存活时间
    public long timeToLiveSeconds = 0;

    // 空闲时间
    public long timeToIdleSeconds = 0;

    // 缓存类型
    public int cacheType = TYPE_CLUSTER;

    // 当缓存超时或无缓存时，用于获取新缓存内容的Loader
    public CacheLoader cacheLoader = null;

    // 加载缓存的间隔
    public long reloadTime = 1000 * 60 * 30;

    // 缓存正在加载时，直接返回缓存数据
    public boolean allowDirtyRead = true;

    // 自动创建事务
    public boolean autoNewTransaction = true;

    // 删除缓存时，改为重新加载缓存
    public boolean updateWhenRemove = true;

    // 无缓存数据时，先返回空
    public boolean returnNullWhenLoading = true;

    public CacheConfig setCacheType(int cacheType) {
        this.cacheType = cacheType;
        return this;
    }

    public CacheConfig setCacheLoader(CacheLoader cacheLoader) {
        this.cacheLoader = cacheLoader;
        return this;
    }

    /**
     * Looks up the config by the fully qualified class name and always creates it when it is
     * missing.
     */
    public static CacheConfig get(Class<?> clazz) {
        return get(clazz.getName(), true);
    }

    private static Map<String, CacheConfig> configs = new HashMap<String, CacheConfig>();

    /**
     * The method is synchronized because the backing HashMap has no locking of its own. With
     * create set to false, an unknown name yields null; the cluster receiver relies on this to
     * skip caches never set up on this node.
     */
    public static synchronized CacheConfig get(
            String name, boolean create) {
        CacheConfig config = configs.get(name);
        if (config == null && create) {
            config = new CacheConfig();
            configs.put(name, config);
        }
        return config;
    }

    /**
     * Instances come only from get, which keeps one shared config per name.
     */
    private CacheConfig() {
    }
}

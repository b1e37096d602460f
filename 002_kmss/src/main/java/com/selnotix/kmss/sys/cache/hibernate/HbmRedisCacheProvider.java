/*
 * Gives Hibernate a Redis-backed cache for each region once Redis Hibernate caching is switched
 * on. Every region name it builds is kept in a static list so that doClear can later delete each
 * region's Redis hash. The update-timestamps region gets its own cache type and every other region
 * gets HbmRedisCache. Timestamps come from the database clock.
 */
package com.selnotix.kmss.sys.cache.hibernate;

import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.util.DbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hibernate.cache.Cache;
import org.hibernate.cache.CacheException;
import org.hibernate.cache.CacheProvider;

public class HbmRedisCacheProvider implements CacheProvider {
    private static final List<String> regionNames = new ArrayList<>();

    public void start(Properties properties) throws CacheException {
    }
    
    public Cache buildCache(String regionName, Properties properties)
            throws CacheException {
        if (!RedisConfig.HIBERNATECACHE_ENABLED) {
            throw new UnsupportedOperationException();
        }
        // The list is static and shared across threads, and the check keeps each name listed once.
        synchronized (regionNames) {
            if (!regionNames.contains(regionName)) {
                regionNames.add(regionName);
            }
        }

        if (regionName
                .endsWith("org.hibernate.cache.UpdateTimestampsCache")) {
            return new HbmRedisTimestampsCache(regionName);
        }

        return new HbmRedisCache(regionName);
    }

    public long nextTimestamp() {
        return DbUtils.getDbTimeMillis();
    }

    public void stop() {
    }

    public boolean isMinimalPutsEnabledByDefault() {
        return false;
    }
    
    public static void doClear() {
        if (!RedisConfig.HIBERNATECACHE_ENABLED) {
            return;
        }
        // Iterates a snapshot of the names registered so far, deleting the hash key each name maps
        // to under the region prefix.
        List<String> _regionNames = new ArrayList<String>(regionNames);
        for (String regionName : _regionNames) {
            RedisCommands.getInstance().del(
                    new StringBuilder(HbmRedisCacheProvider.REGION_PREFIX)
                            .append(regionName).toString());
        }
    }

    public static final String REGION_PREFIX = "hbm:";
}

/*
 * Reads the Redis switches once at class load. Hibernate caching counts as enabled only when both
 * cache.redis.enabled and cache.redis.hibernate.enabled equal exactly "true". The remaining fields
 * are configuration key names and numeric settings.
 */
package com.selnotix.kmss.sys.cache.redis;

import com.selnotix.kmss.util.ResourceUtil;

public abstract class RedisConfig {
    public static final boolean ENABLED = "true".equals(
            ResourceUtil.getKmssConfigString("cache.redis.enabled"));

    public static final boolean HIBERNATECACHE_ENABLED = ENABLED
            && "true".equals(ResourceUtil
                    .getKmssConfigString("cache.redis.hibernate.enabled"));

    public static int HIBERNATECACHE_EXPIRE = 3600;

    public static final String KEY_HOST = "cache.redis.host";

    public static final String KEY_PASSWORD = "cache.redis.password";

    public static int TIMEOUT = 2000;

    public static int MAX_REDIRECTIONS = 5;
}

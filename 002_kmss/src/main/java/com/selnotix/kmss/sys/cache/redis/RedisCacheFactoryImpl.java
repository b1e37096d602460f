/*
 * Creates a RedisCacheImpl for each requested cache name. On shutdown it tears down the shared
 * Redis commands, skipping that step when Redis is disabled and no instance exists.
 */
package com.selnotix.kmss.sys.cache.redis;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.core.AbstractCacheFactory;
import com.selnotix.kmss.sys.cache.core.Cache;

public class RedisCacheFactoryImpl extends AbstractCacheFactory {
	@Override
	public Cache getCache(String name, CacheConfig config) {
		return new RedisCacheImpl(name, config);
	}

	@Override
	public void destory() {
		RedisCommands cmds = RedisCommands.getInstance();
		if (cmds != null) {
			cmds.destory();
		}
	}
}

/*
 * Keeps each named cache as one Redis hash: the cache name is the hash key, and each entry is a
 * field whose value is a serialized CacheValue wrapping the stored object. Every call goes through
 * the shared RedisCommands instance.
 */
package com.selnotix.kmss.sys.cache.redis;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.core.Cache;
import com.selnotix.kmss.sys.cache.core.CacheValue;

import java.util.List;

public class RedisCacheImpl implements Cache {
	private String name;

	private CacheConfig config;

	public RedisCacheImpl(String name, CacheConfig config) {
		this.name = name;
		this.config = config;
	}

	@Override
	public void clear() {
		RedisCommands.getInstance().del(name);
	}

	@Override
	public boolean containsKey(String key) {
		return RedisCommands.getInstance().hexists(name, key);
	}

	@Override
	public CacheValue get(String key) {
		byte[] bs = RedisCommands.getInstance().hget(name, key);
		return (CacheValue) SerializeUtils.toObject(bs);
	}

	@Override
	public CacheConfig getConfig() {
		return config;
	}

	@Override
	public List<String> getKeys() {
		return RedisCommands.getInstance().hkeys(name);
	}

	@Override
	public Cache getLocalCache() {
		// No in-process copy exists, so there is no local cache to return.
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void onUpdate(List<String> keys, boolean existOnly) {
	}

	@Override
	public void put(String key, Object value) {
		// get casts the deserialized bytes back to CacheValue, so values have to be written
		// through this wrapper.
		byte[] bs = SerializeUtils.toByte(new CacheValue(value));
		RedisCommands.getInstance().hset(name, key, bs);
	}

	@Override
	public void remove(List<String> keys) {
		RedisCommands.getInstance().hdel(name, keys);
	}

}

/*
 * Stores plain values and hash fields in Redis, through the RedisCommands singleton, or else in
 * two in-memory maps of this server. The choice is made on every call by whether
 * RedisCommands.getInstance() returns null. Values sent to Redis are serialized with
 * SerializeUtils, while local values are kept as the objects themselves. Local plain values carry
 * an expiry time that is checked when they are read; local hash fields never expire.
 */
package com.selnotix.kmss.util.redis;

import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.cache.redis.SerializeUtils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values shared between the servers: kept in Redis (RedisCommands) when it is enabled
 * (cache.redis.enabled), else in this server's memory. Values are serialized Java objects.
 */
public class RedisTemplateUtil {

	private static final RedisTemplateUtil instance = new RedisTemplateUtil();

	/**
	 * The local store without Redis: the value and the time it expires (0 for never).
	 */
	private final Map<String, Object[]> local = new ConcurrentHashMap<String, Object[]>();

	private final Map<String, Map<String, Object>> localHash = new ConcurrentHashMap<String, Map<String, Object>>();

	public static RedisTemplateUtil getInstance() {
		return instance;
	}

	private static RedisCommands redis() {
		return RedisCommands.getInstance();
	}

	public Object get(String key) {
		if (redis() != null) {
			byte[] bytes = redis().get(key);
			return bytes == null ? null : SerializeUtils.toObject(bytes);
		}
		Object[] entry = local.get(key);
		if (entry == null) {
			return null;
		}
		// An expired entry is removed only when it is read, so a key that is set but never read
		// again stays in memory.
		long expire = (Long) entry[1];
		if (expire > 0 && expire < System.currentTimeMillis()) {
			local.remove(key);
			return null;
		}
		return entry[0];
	}

	/**
	 * A value stored as text is parsed, so "42" gives 42; non-numeric text throws
	 * NumberFormatException.
	 */
	public Integer getInteger(String key) {
		Object value = get(key);
		if (value == null || value instanceof Integer) {
			return (Integer) value;
		}
		return Integer.valueOf(value.toString());
	}

	public void set(String key, Object value) {
		set(key, value, 0);
	}

	/**
	 * Keeps the value for expireSeconds; 0 or less keeps it until it is deleted.
	 */
	public void set(String key, Object value, int expireSeconds) {
		if (redis() != null) {
			redis().set(key, SerializeUtils.toByte(value), expireSeconds);
			return;
		}
		// Example: expireSeconds 60 at time T ms stores T + 60000. The 1000L keeps the
		// multiplication in long arithmetic, so large second counts do not overflow int.
		long expire = expireSeconds > 0 ? System.currentTimeMillis() + expireSeconds * 1000L : 0;
		local.put(key, new Object[] { value, expire });
	}

	public void delete(String key) {
		if (redis() != null) {
			redis().del(key);
		} else {
			local.remove(key);
		}
	}

	public Object hGet(String key, String field) {
		if (redis() != null) {
			byte[] bytes = redis().hget(key, field);
			return bytes == null ? null : SerializeUtils.toObject(bytes);
		}
		Map<String, Object> map = localHash.get(key);
		return map == null ? null : map.get(field);
	}

	public void hPut(String key, String field, Object value) {
		if (redis() != null) {
			redis().hset(key, field, SerializeUtils.toByte(value));
			return;
		}
		Map<String, Object> map = localHash.get(key);
		if (map == null) {
			// putIfAbsent followed by get means two threads creating the same hash both write into
			// one map, rather than one replacing the other's.
			localHash.putIfAbsent(key, new ConcurrentHashMap<String, Object>());
			map = localHash.get(key);
		}
		map.put(field, value);
	}

	public void hDelete(String key, String field) {
		if (redis() != null) {
			redis().hdel(key, Collections.singletonList(field));
			return;
		}
		Map<String, Object> map = localHash.get(key);
		if (map != null) {
			map.remove(field);
		}
	}
}

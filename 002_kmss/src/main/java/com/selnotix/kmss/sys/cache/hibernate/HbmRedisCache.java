/*
 * Stores the Hibernate second-level cache entries of one region in a single Redis hash named by
 * the provider's prefix plus the region name, with each entry held as a field of Java-serialized
 * bytes. toKey turns Hibernate keys into field names. put checks the lock outcome that lock
 * recorded for this thread and skips the write when that lock failed. read and update simply call
 * get and put, and the size queries report -1.
 */
package com.selnotix.kmss.sys.cache.hibernate;

import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.cache.redis.SerializeUtils;
import com.selnotix.kmss.util.DbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.cache.Cache;
import org.hibernate.cache.CacheException;
import org.hibernate.cache.CacheKey;

public class HbmRedisCache implements Cache {
	private String regionName;
	private String regionKey;
	
	public HbmRedisCache(String regionName) {
		this.regionName = regionName;
		// With the prefix "hbm:", region "User" gives the hash key "hbm:User".
		this.regionKey = new StringBuilder(HbmRedisCacheProvider.REGION_PREFIX)
		        .append(regionName).toString();
	}
	
	public String getRegionName() {
		return regionName;
	}

	public void destroy() throws CacheException {
	}
	
	@SuppressWarnings("rawtypes")
	private String toKey(Object key) {
		if (key instanceof CacheKey) {
			CacheKey _key = (CacheKey) key;
			if (regionName.equals(_key.getEntityOrRoleName())) {
				return String.valueOf(_key.getKey());
			}
		}
		return String.valueOf(key);
	}

	public Object get(Object key) throws CacheException {
		byte[] bs = RedisCommands.getInstance().hget(regionKey, toKey(key));
		return SerializeUtils.toObject(bs);
	}

	public void put(Object key, Object value) throws CacheException {
		String _key = toKey(key);
		// Uses the same regionKey:field name as lock and unlock, so a lock this thread failed to
		// take suppresses the write, while a key never locked is written normally.
		if (!RedisCommands.getInstance().isLockSuccess(
		        new StringBuilder(regionKey).append(":").append(_key)
		                .toString())) {
			return;
		}
		byte[] bs = SerializeUtils.toByte(value);
		RedisCommands.getInstance().hset(regionKey, toKey(key), bs);
	}

	public void remove(Object key) throws CacheException {
		List<String> keys = new ArrayList<String>();
		keys.add(toKey(key));
		RedisCommands.getInstance().hdel(regionKey, keys);
	}

	public void clear() throws CacheException {
		RedisCommands.getInstance().del(regionKey);
	}

	public void lock(Object key) throws CacheException {
		RedisCommands.getInstance().lock(
		        new StringBuilder(regionKey).append(":").append(toKey(key))
		                .toString());
	}

	public void unlock(Object key) throws CacheException {
		RedisCommands.getInstance().unlock(
		        new StringBuilder(regionKey).append(":").append(toKey(key))
		                .toString());
	}

	public Object read(Object key) throws CacheException {
		return get(key);
	}

	public void update(Object key, Object value) throws CacheException {
		put(key, value);
	}

	public long nextTimestamp() {
		return DbUtils.getDbTimeMillis();
	}

	public int getTimeout() {
		// Reports 60 seconds, expressed in milliseconds.
		return 60 * 1000;
	}

	public long getElementCountInMemory() {
		return -1l;
	}

	public long getElementCountOnDisk() {
		return -1l;

	}

	public long getSizeInMemory() {
		return -1l;
	}

	@SuppressWarnings("rawtypes")
	public Map toMap() {
		throw new UnsupportedOperationException();
	}
	
}

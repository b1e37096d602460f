/*
 * Keeps a process-wide map from number keys to model id strings in a KmssCache, reached through
 * getInstance. Every access goes through a read-write lock, so gets and key listings may overlap
 * while puts and removes run alone.
 */
package com.selnotix.kmss.km.imissive.converter.cache;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CallNumberCache {

	private static Log logger = LogFactory.getLog(CallNumberCache.class);

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	private static CacheConfig config = CacheConfig.get(CallNumberCache.class);

	/**
	 * Cache type 3 is set on the shared config before the cache is built from it.
	 */
	private static KmssCache cache = new KmssCache(CallNumberCache.class,
			config.setCacheType(3));

	/**
	 * The holder class is initialised on the first getInstance call, so the JVM builds the
	 * instance lazily, once.
	 */
	static class Singleton {
		private static CallNumberCache instance = new CallNumberCache();
	}

	public static CallNumberCache getInstance() {
		return Singleton.instance;
	}

	public void put(String numberKey, String modelId) {
		try {
			lock.writeLock().lock();
			cache.put(numberKey, modelId);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public String get(String numberKey) {
		try {
			lock.readLock().lock();
			return (String) cache.get(numberKey);
		} finally {
			lock.readLock().unlock();
		}
	}

	public List<String> getKeys() {
		try {
			lock.readLock().lock();
			return cache.getCacheKeys();
		} finally {
			lock.readLock().unlock();
		}
	}

	public void remove(String numberKey) {
		// Keys that StringUtil.isNotNull rejects are skipped without taking the lock.
		if (StringUtil.isNotNull(numberKey)) {
			if (logger.isDebugEnabled()) {
				logger.debug("CallNumberCach_remove-------->>>>,numberKey="
						+ numberKey);
			}
			try {
				lock.writeLock().lock();
				cache.remove(numberKey);
			} finally {
				lock.writeLock().unlock();
			}
		}
	}

}

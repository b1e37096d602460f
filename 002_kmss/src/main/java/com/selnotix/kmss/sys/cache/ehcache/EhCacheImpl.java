/*
 * Adapts an Ehcache instance to the application's Cache interface, passing each operation straight
 * to the wrapped cache and keeping the CacheConfig alongside it for callers to read back.
 */
package com.selnotix.kmss.sys.cache.ehcache;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.core.Cache;
import com.selnotix.kmss.sys.cache.core.CacheValue;

import java.util.List;

import net.sf.ehcache.Element;

public class EhCacheImpl implements Cache {

	private net.sf.ehcache.Cache cache;

	private CacheConfig config;

	public EhCacheImpl(net.sf.ehcache.Cache cache, CacheConfig config) {
		this.cache = cache;
		this.config = config;
	}

	@Override
	public void clear() {
		cache.removeAll();
	}

	@Override
	public boolean containsKey(String key) {
		return cache.isKeyInCache(key);
	}

	@Override
	public CacheValue get(String key) {
		// A missing entry yields null; a hit is repackaged as a CacheValue carrying the stored
		// object and the element's creation time.
		Element element = cache.get(key);
		if (element == null) {
			return null;
		}
		return new CacheValue(element.getObjectValue(),
				element.getCreationTime());
	}

	@Override
	public CacheConfig getConfig() {
		return config;
	}

	@Override
	public List<String> getKeys() {
		return cache.getKeys();
	}

	@Override
	public Cache getLocalCache() {
		// Ehcache holds its entries in this JVM, so the local view is this same object.
		return this;
	}

	@Override
	public String getName() {
		return cache.getName();
	}

	@Override
	public void onUpdate(List<String> keys, boolean existOnly) {
	}

	@Override
	public void put(String key, Object value) {
		cache.put(new Element(key, value));
	}

	@Override
	public void remove(List<String> keys) {
		for (String key : keys) {
			cache.remove(key);
		}
	}

}

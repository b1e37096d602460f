/*
 * Operations a cache offers: keyed reads and writes, bulk removal and clearing, an update notice
 * for a list of keys, and access to its config and its underlying local cache.
 */
package com.selnotix.kmss.sys.cache.core;

import com.selnotix.kmss.sys.cache.CacheConfig;

import java.util.List;

public interface Cache {
	String getName();
	
	CacheValue get(String key);
	
	void put(String key, Object value);
	
	void onUpdate(List<String> keys, boolean existOnly);
	
	void remove(List<String> keys);
	
	void clear();
	
	boolean containsKey(String key);
	
	List<String> getKeys();
	
	CacheConfig getConfig();
	
	Cache getLocalCache();
}

/*
 * Decorates a local cache so each removal, clear and update notice is also sent to the other
 * cluster nodes as a ClusterCacheMessage, while reads and put act only locally. The local change
 * is made first. A failed send is logged rather than thrown, so the local change stands even when
 * other nodes were not told.
 */
package com.selnotix.kmss.sys.cache.cluster;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.core.Cache;
import com.selnotix.kmss.sys.cache.core.CacheValue;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cache「？」对local模式Cache的包装，用于建立集群机制。
 */
public class ClusterCacheImpl implements Cache {
	private static final Log logger = LogFactory.getLog(ClusterCacheImpl.class);
	
	private Cache cache;
	
	public ClusterCacheImpl(Cache cache) {
		this.cache = cache;
	}

	@Override
	public void clear() {
		cache.clear();
		
		try {
			MessageCenter.getInstance().sendToOther(new ClusterCacheMessage(getName(),
					4, null));
		} catch (Exception e) {
			logger.error("清理缓存时发送群集消息错误", e);
		}
	}

	@Override
	public boolean containsKey(String key) {
		return cache.containsKey(key);
	}

	@Override
	public CacheValue get(String key) {
		return cache.get(key);
	}

	@Override
	public CacheConfig getConfig() {
		return cache.getConfig();
	}

	@Override
	public List<String> getKeys() {
		return cache.getKeys();
	}

	@Override
	public Cache getLocalCache() {
		return cache;
	}

	@Override
	public String getName() {
		return cache.getName();
	}

	/**
	 * Leaves the local cache alone and only asks other nodes to reload the keys: operation 1 when
	 * existOnly limits them to keys they already hold, and 2 otherwise.
	 */
	@Override
	public void onUpdate(List<String> keys, boolean existOnly) {
		try {
			ClusterCacheMessage message = new ClusterCacheMessage(getName(),
					existOnly ? 1 : 2, keys);
			MessageCenter.getInstance().sendToOther(message);
		} catch (Exception e) {
			logger.error("清理缓存时发送群集消息错误", e);
		}
	}

	@Override
	public void put(String key, Object value) {
		cache.put(key, value);
	}

	@Override
	public void remove(List<String> keys) {
		cache.remove(keys);
		
		try {
			MessageCenter.getInstance().sendToOther(new ClusterCacheMessage(getName(),
					3, keys));
		} catch (Exception e) {
			logger.error("清理缓存时发送群集消息错误", e);
		}
	}
}

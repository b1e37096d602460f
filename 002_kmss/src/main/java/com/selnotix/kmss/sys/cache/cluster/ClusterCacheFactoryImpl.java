/*
 * Wraps a local cache factory so the caches it hands out broadcast their changes, and applies
 * change messages from other cluster nodes to the local caches. getCache wraps each local cache in
 * ClusterCacheImpl. init registers the receiver under the ClusterCacheMessage class name and
 * destory unregisters it, so messages are handled only between these two calls. Incoming update
 * and load operations go through doUpdate, which reloads keys asynchronously through
 * CacheLoaderExecutor and writes the results into the local cache.
 */
package com.selnotix.kmss.sys.cache.cluster;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.core.AbstractCacheFactory;
import com.selnotix.kmss.sys.cache.core.Cache;
import com.selnotix.kmss.sys.cache.core.CacheFactory;
import com.selnotix.kmss.sys.cache.core.CacheLoaderExecutor;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CacheFactory「？」对local模式CacheFactory的包装，用于建立集群机制。
 */
public class ClusterCacheFactoryImpl extends AbstractCacheFactory {
	private static final Log logger = LogFactory.getLog(ClusterCacheFactoryImpl.class);
	
	private CacheFactory localFactory;
	
	/**
	 * Applies a remote update or load to the local cache. With existOnly, presence is recorded
	 * before any removal, because the removal would otherwise hide which keys were cached. For
	 * example, keys [a, b] with only a cached gives held {a}; both keys are removed when dirty
	 * reads are not allowed, and only a is reloaded.
	 */
	private void doUpdate(Cache cache, CacheConfig config, List<String> keys, boolean existOnly) {
		if (config.cacheLoader != null) {
			Set<String> held = new HashSet<String>();
			if (existOnly) {
				for (String key : keys) {
					if (cache.containsKey(key)) {
						held.add(key);
					}
				}
			}
			if (!config.allowDirtyRead) {
				cache.remove(keys);
			}
			for (String key : keys) {
				if (existOnly && !held.contains(key)) {
					continue;
				}
				
				// When dirty reads are allowed, the old value stays readable until the reload
				// completes and put replaces it.
				asyncUpdate(cache, key);
			}
			cache.onUpdate(keys, existOnly);
		}
		
		// 没有指定CacheLoader的缓存仅作清除
		else {
			cache.remove(keys);
		}
	}
	
	/**
	 * Passes force=true, so if a load of the same cache and key is already running, this callback
	 * runs after one more fresh load instead of being dropped. A failed load is only logged, and
	 * the cache is left untouched.
	 */
	private void asyncUpdate(final Cache cache, final String key) {
		CacheConfig config = cache.getConfig();
		
		CacheLoaderExecutor.asyncLoad(config.cacheLoader, cache.getName(), key, 
				true, config.autoNewTransaction, new CacheLoaderExecutor.Callback() {
			@Override
			public void result(Object value, Exception e) {
				if (e != null) {
					logger.error(new StringBuilder("缓存更新失败：").append(cache.getName()).append("#").append(key).toString(),
							e);
				} else {
					cache.put(key, value);
				}
			}
		});
	}
	
	private IMessageReceiver messageReceiver = new DefaultMessageReceiver() {
		@Override
		public void receiveMessage(IMessage message) throws Exception {
			ClusterCacheMessage cmsg = (ClusterCacheMessage) message;
			String name = cmsg.getClassName();
			
			// Messages for caches with no config on this node are ignored.
			CacheConfig config = CacheConfig.get(name, false);
			if (config == null) {
				return;
			}
			
			// Takes the cache from the unwrapped local factory, not a ClusterCacheImpl wrapper.
			Cache cache = localFactory.getCache(name, config);
			
			List<String> keys = cmsg.getKeys();
			
			// 操作类型：1更新、2加载、3删除、4清空
			switch (cmsg.getOperation()) {
			// Code 1 reloads only keys already cached here, and code 2 reloads every listed key.
			// Any other code matches no case and does nothing.
			case 1:
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("正在更新群集缓存：").append(name).append(":")
							.append(keys).toString());
				}
				doUpdate(cache, config, keys, true);
				break;
			case 2:
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("正在加载群集缓存：").append(name).append(":")
							.append(keys).toString());
				}
				doUpdate(cache, config, keys, false);
				break;
			case 3:
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("正在删除群集缓存：").append(name).append(":")
							.append(keys).toString());
				}
				cache.remove(keys);
				break;
			case 4:
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("正在清空群集缓存：").append(name).toString());
				}
				cache.clear();
				break;
			}
		}
	};
	
	public ClusterCacheFactoryImpl(CacheFactory localFactory) {
		this.localFactory = localFactory;
	}

	@Override
	public Cache getCache(String name, CacheConfig config) {
		return new ClusterCacheImpl(localFactory.getCache(name, config));
	}

	@Override
	public void init() {
		MessageCenter.getInstance().registReceiver(ClusterCacheMessage.class.getName(), 
				messageReceiver);
	}

	@Override
	public void destory() {
		MessageCenter.getInstance().unregistReceiver(ClusterCacheMessage.class.getName(),
				messageReceiver);
	}
}

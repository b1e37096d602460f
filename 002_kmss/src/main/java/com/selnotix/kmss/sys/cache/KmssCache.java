/*
 * Wraps a named Cache, taken from KmssCacheManager by the class name, with loader-backed reads and
 * changes that can wait for a commit. get returns the stored value; on a miss it either loads
 * synchronously or starts an async load and returns null, and it starts an async refresh once an
 * entry is older than reloadTime. update, remove and clear attach a callback through
 * KmssCacheService by default and run it directly when afterCommit is false. With no loader an
 * update is a removal, and with updateWhenRemove a removal becomes a forced refresh of keys
 * already cached. noCluster limits a change to the local cache when there is one.
 */
package com.selnotix.kmss.sys.cache;

import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.sys.cache.core.Cache;
import com.selnotix.kmss.sys.cache.core.CacheLoaderExecutor;
import com.selnotix.kmss.sys.cache.core.CacheValue;
import com.selnotix.kmss.sys.cache.core.KmssCacheManager;
import com.selnotix.kmss.sys.cache.core.KmssCacheService;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;

/**
 * 支持分布式缓存的缓存对象。
 * 支持缓存自动加载。如果设置了缓存加载器，缓存加载器将被作为缓存数据的数据源，
 * 缓存不存在时将自动加载，缓存自动定时更新。当然，也可以不设置数据源，将其作为传统的缓存。
 */
public class KmssCache {
	private static final Log logger = LogFactory.getLog(KmssCache.class);

	/**
	 * Read back from the cache in init rather than kept from the constructor argument, so every
	 * method uses the settings the cache reports.
	 */
	private CacheConfig config;

	public KmssCache(Class<?> c) {
		init(c, null);
	}

	public KmssCache(Class<?> c, CacheConfig config) {
		init(c, config);
	}

	private void init(Class<?> c, CacheConfig config) {
		cache = KmssCacheManager.getInstance().getCache(c.getName(), config);
		this.config = cache.getConfig();
	}

	private Cache cache;

	private boolean afterCommit = true;

	/**
	 * Blocks the caller; the loaded value is stored through put even when it is null.
	 */
	private Object syncLoad(String key) {
		Object value = CacheLoaderExecutor.syncLoad(config.cacheLoader, cache
				.getName(), key, config.autoNewTransaction);
		put(key, value);
		return value;
	}

	/**
	 * On failure the error is logged and the cache is left as it was; force is passed to the
	 * executor unchanged.
	 */
	private void asyncUpdate(final String key, final boolean force) {
		CacheLoaderExecutor.asyncLoad(config.cacheLoader, cache.getName(), key,
				force, config.autoNewTransaction,
				new CacheLoaderExecutor.Callback() {
					public void result(Object value, Exception e) {
						if (e != null) {
							logger.error("缓存更新失败："
									+ KmssCache.this.cache.getName() + "#"
									+ key, e);
						} else {
							put(key, value);
						}
					}
				});
	}

	public Object get(String key) {
		CacheValue element = cache.get(key);
		// Without a loader this is a plain cache, and a miss returns null.
		if (config.cacheLoader == null) {// 未设置cacheLoader属性
			return (element == null) ? null : element.getValue();
		}
		if (element == null) { // 缓存中不存在
			if (config.returnNullWhenLoading) { // 等待加载时返回空
				asyncUpdate(key, false);
				return null;
			} else {
				return syncLoad(key);
			}
		}
		// 距创建时间超过刷新时间时异步更新
		if ( config.reloadTime > 0		// 刷新时间大于0才启用定时更新
				&& (System.currentTimeMillis() - element.getCreationTime()) > config.reloadTime) {
			asyncUpdate(key, false);
		}
		return element.getValue();
	}

	/**
	 * 修改缓存值 ，
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value) {
		cache.put(key, value);
	}

	/**
	 * 更新缓存值 
	 * 
	 * @param key
	 *            缓存键
	 */
	public void update(String key) {
		List<String> keys = new ArrayList<String>();
		keys.add(key);
		update(keys, false);
	}

	public void update(List<String> keys) {
		update(keys, false);
	}

	/**
	 * 
	 * @param noCluster
	 *            是否只更新本机的而不更新群集其它节点上的缓存
	 */
	public void update(List<String> keys, boolean noCluster) {
		update(keys, noCluster, false);
	}

	private void update(final List<String> keys, final boolean noCluster,
			final boolean existOnly) {
		if (config.cacheLoader == null) { // 未设置cacheLoader属性，更新即为删除
			remove(keys, noCluster);
			return;
		}
		if (ArrayUtil.isEmpty(keys)) {
			return;
		}
		// The callback is attached with a string built from the cache name, the operation, the
		// flags and the keys.
		if (afterCommit) {
			KmssCacheService.getInstance().attachCommitEvent(cache.getName() + ",update," + noCluster + "," + existOnly + "," + keys,
					new IEventCallBack() {
						public void execute(ApplicationEvent event) {
							doUpdate(keys, noCluster, existOnly);
						}
			});
		} else {
			doUpdate(keys, noCluster, existOnly);
		}
	}

	private void doUpdate(final List<String> keys, final boolean noCluster,
			final boolean existOnly) {
		// Which keys exist must be recorded before doRemove below, which can drop them and make
		// containsKey false.
		List<String> held = new ArrayList<String>();
		if (existOnly) {
			for (String key : keys) {
				if (cache.containsKey(key)) {
					held.add(key);
				}
			}
		}
		// Local entries are removed first so that reads reload instead of returning old values
		// while the refresh runs.
		if (!config.allowDirtyRead) {// 不允许脏读时先移除本机缓存
			doRemove(keys, true); 
		}
		for (String key : keys) {
			if (existOnly) { // 仅更新已存在的缓存
				if (held.contains(key)) {
					asyncUpdate(key, true);
				}
			} else { // 直接强制更新
				asyncUpdate(key, true);
			}
		}
		// The cache is then told which keys changed, only locally when noCluster is set and a
		// local cache exists.
		if (noCluster && cache.getLocalCache() != null) { 
			cache.getLocalCache().onUpdate(keys, existOnly);
		} else {
			cache.onUpdate(keys, existOnly);
		}
	}

	/**
	 * 删除缓存
	 * 
	 * @param key
	 */
	public void remove(String key) {
		remove(key, false);
	}

	/**
	 * 
	 * @param key
	 * @param noCluster
	 *            是否只更新本机的而不更新群集其它节点上的缓存
	 */
	public void remove(String key, boolean noCluster) {
		List<String> keys = new ArrayList<String>();
		keys.add(key);
		remove(keys, noCluster);
	}

	public void remove(List<String> keys) {
		remove(keys, false);
	}

	/**
	 * 
	 * @param noCluster
	 *            是否只更新本机的而不更新群集其它节点上的缓存
	 */
	public void remove(List<String> keys, boolean noCluster) {
		// This comes before the empty check, so an empty list still goes to update, which returns
		// on empty keys.
		if (config.cacheLoader != null && config.updateWhenRemove) {
			update(keys, noCluster, true);
			return;
		}

		if (ArrayUtil.isEmpty(keys)) {
			return;
		}
		if (afterCommit) {
			KmssCacheService.getInstance().attachCommitEvent(cache.getName() + ",remove," + noCluster + "," + keys, new IEventCallBack() {
				public void execute(ApplicationEvent event) {
					doRemove(keys, noCluster);
				}
			});
		} else {
			doRemove(keys, noCluster);
		}
	}

	/**
	 * Removes the cached keys that match any of the patterns, in which "%" stands for any text (as
	 * in SQL like), e.g. "%all%".
	 */
	public void removePattern(List<String> patterns) {
		if (ArrayUtil.isEmpty(patterns)) {
			return;
		}
		List<Pattern> regexes = new ArrayList<Pattern>();
		for (String pattern : patterns) {
			StringBuilder regex = new StringBuilder();
			// The limit -1 keeps empty parts, so "%all%" gives "", "all", "" and a regex that
			// matches any key containing "all"; text between the "%" signs is quoted.
			for (String part : pattern.split("%", -1)) {
				regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part));
			}
			// DOTALL lets "%" also match line breaks inside a key.
			regexes.add(Pattern.compile(regex.toString(), Pattern.DOTALL));
		}
		List<String> keys = new ArrayList<String>();
		for (String key : getCacheKeys()) {
			for (Pattern regex : regexes) {
				// matches() must cover the whole key; null keys are skipped, and break adds each
				// key at most once.
				if (key != null && regex.matcher(key).matches()) {
					keys.add(key);
					break;
				}
			}
		}
		// Going through remove applies afterCommit, updateWhenRemove and cluster-wide removal to
		// the matched keys.
		remove(keys);
	}

	private void doRemove(final List<String> keys, final boolean noCluster) {
		if (noCluster && cache.getLocalCache() != null) {
			cache.getLocalCache().remove(keys);
		} else {
			cache.remove(keys);
		}
	}

	/**
	 * 清空缓存
	 */
	public void clear() {
		clear(false);
	}

	public void clear(final boolean noCluster) {
		if (afterCommit) {
			KmssCacheService.getInstance().attachCommitEvent(cache.getName() + ",clear," + noCluster, new IEventCallBack() {
				public void execute(ApplicationEvent event) {
					doClear(noCluster);
				}
			});
		} else {
			doClear(noCluster);
		}
	}

	private void doClear(final boolean noCluster) {
		if (noCluster && cache.getLocalCache() != null) {
			cache.getLocalCache().clear();
		} else {
			cache.clear();
		}
	}

	public List<String> getCacheKeys() {
		return cache.getKeys();
	}


	public boolean isAfterCommit() {
		return afterCommit;
	}

	/**
	 * Returns this so it can be chained, as in new KmssCache(X.class).setAfterCommit(false).
	 */
	public KmssCache setAfterCommit(boolean afterCommit) {
		this.afterCommit = afterCommit;
		return this;
	}

	public KmssCache(Class<?> c, int maxElementsInMemory) {
		// The config from CacheConfig.get is changed before init passes it to the manager.
		CacheConfig config = CacheConfig.get(c);
		config.maxElementsInMemory = maxElementsInMemory;
		init(c, config);
	}

	public KmssCache(Class<?> c, int maxElementsInMemory, boolean overflowToDisk, long timeToLiveSeconds, long timeToIdleSeconds) {
		CacheConfig config = CacheConfig.get(c);
		config.maxElementsInMemory = maxElementsInMemory;
		config.overflowToDisk = overflowToDisk;
		config.timeToLiveSeconds = timeToLiveSeconds;
		config.timeToIdleSeconds = timeToIdleSeconds;
		init(c, config);
	}

	@Deprecated
	public static void registLoader(Class<?> c, CacheLoader loader) {
		CacheConfig.get(c).setCacheLoader(loader);
	}
}

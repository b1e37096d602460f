/*
 * Wraps a named Cache obtained from KmssCacheManager and adds loader-driven refresh on top of it.
 * When a CacheLoader is configured, get serves cached values and starts background loads for keys
 * that are missing or older than reloadTime. Update, remove and clear are deferred to a
 * transaction-commit event by default, then applied locally. Unless noCluster is set, they are
 * also passed to the cache's onUpdate/onRemove/onClear hooks so that other nodes can follow. When
 * a loader is present and updateWhenRemove is set, a removal becomes an existOnly reload instead
 * of a delete.
 */
package com.selnotix.kmss.sys.cache;

import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.sys.cache.core.Cache;
import com.selnotix.kmss.sys.cache.core.CacheLoaderExecutor;
import com.selnotix.kmss.sys.cache.core.CacheUtils;
import com.selnotix.kmss.sys.cache.core.CacheValue;
import com.selnotix.kmss.sys.cache.core.KmssCacheManager;
import com.selnotix.kmss.sys.cache.core.KmssCacheService;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;

/**
 * 通用缓存类
 */
public class KmssCache {
    private static final Log logger = LogFactory.getLog(KmssCache.class);

    /**
     * Defaults to true, so mutations are queued through attachCommitEvent rather than applied at
     * once. Set it to false to apply them immediately.
     */
    private boolean afterCommit = true;

    private Cache cache;

    private CacheConfig config;

    public KmssCache(Class<?> clazz) {
        init(clazz, null);
    }

    public KmssCache(Class<?> clazz, CacheConfig config) {
        init(clazz, config);
    }

    /**
     * The config returned for a class is shared, so this size limit also changes for every other
     * KmssCache built for the same class.
     */
    public KmssCache(Class<?> clazz, int maxElementsInMemory) {
        CacheConfig config = CacheConfig.get(clazz);
        config.maxElementsInMemory = maxElementsInMemory;
        init(clazz, config);
    }

    public KmssCache(
            Class<?> clazz, int maxElementsInMemory, boolean overflowToDisk, long timeToLiveSeconds, long timeToIdleSeconds) {
        CacheConfig config = CacheConfig.get(clazz);
        config.maxElementsInMemory = maxElementsInMemory;
        config.overflowToDisk = overflowToDisk;
        config.timeToLiveSeconds = timeToLiveSeconds;
        config.timeToIdleSeconds = timeToIdleSeconds;
        init(clazz, config);
    }

    /**
     * The config field is read back from the returned cache rather than from the argument, which
     * can be null here.
     */
    private void init(Class<?> clazz, CacheConfig config) {
        cache = KmssCacheManager.getInstance().getCache(clazz.getName(), config);
        this.config = cache.getConfig();
    }

    /**
     * Blocks the caller until the loader finishes, then stores whatever value came back.
     */
    private Object syncLoad(final String key) {
        Object value = CacheLoaderExecutor.syncLoad(config.cacheLoader, cache.getName(), key,
                config.autoNewTransaction);
        put(key, value);
        return value;
    }

    /**
     * On failure the error is only logged and the existing entry is left as it was. On success the
     * new value replaces the entry through put.
     */
    private void asyncUpdate(final String key, final boolean force) {
        CacheLoaderExecutor.asyncLoad(config.cacheLoader, cache.getName(), key, force,
                config.autoNewTransaction,
                new CacheLoaderExecutor.Callback() {
                    @Override
                    public void result(Object value, Exception e) {
                        if (e != null) {
                            logger.error("缓存更新失败：" + cache.getName() + "#" + key, e);
                        } else {
                            put(key, value);
                        }
                    }
                });
    }

    public List<String> getCacheKeys() {
        return cache.getKeys();
    }

    /**
     * Without a loader this is a plain lookup. With a loader, a missing entry triggers a load, and
     * an entry older than reloadTime is refreshed in the background while its old value is still
     * returned.
     */
    public Object get(String key) {
        CacheValue element = cache.get(key);
        if (config.cacheLoader == null) {
            return element == null ? null : element.getValue();
        }

        // 存在自动加载的缓存逻辑
        if (element == null) {
            // When true, the first read of a missing key returns null and the load runs
            // asynchronously. When false, the caller waits on syncLoad instead.
            if (config.returnNullWhenLoading) {
                // 无数据时，异步更新并返回空
                asyncUpdate(key, false);
                return null;
            }
            return syncLoad(key);
        }

        // Example: with reloadTime at 1,800,000 and an entry created 31 minutes ago, the elapsed
        // time is 1,860,000, which exceeds the limit. A refresh is queued, but this call still
        // returns the old value.
        if (config.reloadTime > 0 && (System.currentTimeMillis() - element.getCreationTime() > config.reloadTime)) {
            // 超时后，异步更新，当前线程继续执行
            asyncUpdate(key, false);
        }

        return element.getValue();
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    /**
     * 更新缓存。
     * 只有开启了自动加载的缓存才会生效，否则等同于remove。
     */
    public void update(String key) {
        List<String> keys = new ArrayList<String>();
        keys.add(key);
        update(keys, false, false, false);
    }

    public void update(List<String> keys) {
        update(keys, false, false, false);
    }

    public void update(
            List<String> keys, boolean noCluster) {
        update(keys, noCluster, false, false);
    }

    private void update(
            List<String> keys, boolean noCluster, final boolean pattern, final boolean existOnly) {
        // With no loader, update falls back to remove. Since remove only redirects to update when
        // a loader exists, the two methods cannot call each other in a loop.
        if (config.cacheLoader == null) {
            remove(keys, noCluster);
            return;
        }
        // An empty key list returns before any commit event is registered.
        if (ArrayUtil.isEmpty(keys)) {
            return;
        }
        if (afterCommit) {
            // The keys are captured in final locals so the anonymous callback can use them once
            // the commit event fires.
            final List<String> _keys = keys;
            final boolean _noCluster = noCluster;
            KmssCacheService.getInstance().attachCommitEvent(
                    cache.getName() + "," + "update," + noCluster + "," + pattern + "," + existOnly + "," + keys,
                    new IEventCallBack() {
                        @Override
                        public void execute(ApplicationEvent apllicationevent) {
                            doUpdate(_keys, _noCluster, pattern, existOnly);
                        }
                    });
        } else {
            doUpdate(keys, noCluster, pattern, existOnly);
        }
    }

    /**
     * For a pattern update, the given keys are matched against the current keys through
     * CacheUtils.filterKeys.
     */
    private void doUpdate(
            List<String> keys, boolean noCluster, boolean pattern, boolean existOnly) {
        List<String> _keys = pattern ? CacheUtils.filterKeys(cache.getKeys(), keys) : keys;
        if (!_keys.isEmpty()) {
            List<String> held = new ArrayList<String>();
            // The existOnly set must be built before the removal below. Once entries are removed
            // when dirty reads are not allowed, containsKey would report false for them and none
            // would be reloaded.
            if (!pattern && existOnly) {
                for (String key : _keys) {
                    if (cache.containsKey(key)) {
                        held.add(key);
                    }
                }
            }
            if (!config.allowDirtyRead) {
                cache.remove(_keys);
            }
            for (String key : _keys) {// 仅更新已存在的缓存
                if (!pattern && existOnly && (!held.contains(key))) {
                    continue;
                }
                asyncUpdate(key, true);
            }
        }
        // The original keys or patterns are forwarded, not the filtered list, so each receiving
        // node filters against its own keys.
        if (!noCluster) {
            cache.onUpdate(keys, pattern, existOnly);
        }
    }

    public void remove(String key) {
        remove(key, false);
    }

    public void remove(String key, boolean noCluster) {
        List<String> keys = new ArrayList<String>();
        keys.add(key);
        remove(keys, noCluster, false);
    }

    public void remove(List<String> keys) {
        remove(keys, false, false);
    }

    public void remove(List<String> keys, boolean noCluster) {
        remove(keys, noCluster, false);
    }

    public void removePattern(String key) {
        List<String> keys = new ArrayList<String>();
        keys.add(key);
        remove(keys, false, true);
    }

    public void removePattern(List<String> keys) {
        remove(keys, false, true);
    }

    private void remove(
            List<String> keys, final boolean noCluster, final boolean pattern) {
        // With a loader and updateWhenRemove set, a remove becomes an update with existOnly set to
        // true. Keys that are present get reloaded; keys that are absent are not loaded.
        if (config.cacheLoader != null && config.updateWhenRemove) {
            update(keys, noCluster, pattern, true);
            return;
        }
        if (ArrayUtil.isEmpty(keys)) {
            return;
        }
        if (afterCommit) {
            final List<String> _keys = keys;
            final boolean _noCluster = noCluster;
            KmssCacheService.getInstance().attachCommitEvent(
                    cache.getName() + "," + "remove," + noCluster + "," + pattern + "," + keys,
                    new IEventCallBack() {
                        @Override
                        public void execute(ApplicationEvent apllicationevent) {
                            doRemove(_keys, _noCluster, pattern);
                        }
                    });
        } else {
            doRemove(keys, noCluster, pattern);
        }
    }

    /**
     * Pattern handling matches doUpdate. Matching entries are deleted locally, and the raw keys
     * are broadcast unless noCluster is set.
     */
    private void doRemove(
            List<String> keys, boolean noCluster, boolean pattern) {
        List<String> _keys = pattern ? CacheUtils.filterKeys(cache.getKeys(), keys) : keys;
        if (!_keys.isEmpty()) {
            cache.remove(_keys);
        }
        if (!noCluster) {
            cache.onRemove(keys, pattern);
        }
    }

    public boolean isAfterCommit() {
        return afterCommit;
    }

    public KmssCache setAfterCommit(boolean afterCommit) {
        this.afterCommit = afterCommit;
        return this;
    }

    public void clear() {
        clear(false);
    }

    /**
     * Unlike update and remove, clear never consults the loader and always empties the cache,
     * deferred to commit when afterCommit is set.
     */
    public void clear(final boolean noCluster) {
        if (afterCommit) {
            KmssCacheService.getInstance().attachCommitEvent(cache.getName() + "," + "clear," + noCluster,
                    new IEventCallBack() {
                        @Override
                        public void execute(ApplicationEvent apllicationevent) {
                            doClear(noCluster);
                        }
                    });
        } else {
            doClear(noCluster);
        }
    }

    private void doClear(boolean noCluster) {
        cache.clear();
        if (!noCluster) {
            cache.onClear();
        }
    }

}

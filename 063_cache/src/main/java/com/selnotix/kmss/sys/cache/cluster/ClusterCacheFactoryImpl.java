/*
 * Wraps each local cache in a ClusterCacheImpl so that local changes are broadcast to other nodes.
 * It also owns the receiver that applies changes arriving from other nodes to the local caches.
 * The receiver looks up the config without creating one, ignores names this node never configured,
 * and maps operation codes 1 to 6 to update, existOnly update, pattern update, remove, pattern
 * remove and clear. init must run before messages are received, and destory unregisters the
 * receiver.
 */
package com.selnotix.kmss.sys.cache.cluster;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.core.AbstractCacheFactory;
import com.selnotix.kmss.sys.cache.core.Cache;
import com.selnotix.kmss.sys.cache.core.CacheFactory;
import com.selnotix.kmss.sys.cache.core.CacheLoaderExecutor;
import com.selnotix.kmss.sys.cache.core.CacheUtils;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterCacheFactoryImpl extends AbstractCacheFactory {

    private static final Log logger = LogFactory.getLog(ClusterCacheFactoryImpl.class);

    private CacheFactory localFactory;

    private IMessageReceiver messageReceiver = new DefaultMessageReceiver() {
        public void receiveMessage(IMessage message) throws Exception {
            ClusterCacheMessage cacheMessage = (ClusterCacheMessage) message;
            final String name = cacheMessage.getClassName();
            CacheConfig config = CacheConfig.get(name, false);
            if (config == null) {
                return;
            }
            // Handling below uses only get, put, remove and clear on the cache and never its
            // onUpdate/onRemove/onClear hooks. A received message therefore does not trigger a new
            // one.
            Cache cache = localFactory.getCache(name, config);
            List<String> keys = cacheMessage.getKeys();
            // These codes match the ones ClusterCacheImpl.sendMessage produces. Any other code
            // falls through the switch and is ignored.
            switch (cacheMessage.getOperation()) {
            case 1:
                if (logger.isDebugEnabled()) {
                    logger.debug("正在更新群集缓存：" + name + ":" + keys);
                }
                doUpdate(cache, config, keys, false, false);
                break;
            case 2:
                if (logger.isDebugEnabled()) {
                    logger.debug("正在加载群集缓存(existOnly)：" + name + ":" + keys);
                }
                doUpdate(cache, config, keys, false, true);
                break;
            case 3:
                if (logger.isDebugEnabled()) {
                    logger.debug("正在加载群集缓存(pattern)：" + name + ":" + keys);
                }
                doUpdate(cache, config, keys, true, false);
                break;
            case 4:
                if (logger.isDebugEnabled()) {
                    logger.debug("正在删除群集缓存：" + name + ":" + keys);
                }
                doRemove(cache, config, keys, false);
                break;
            case 5:
                if (logger.isDebugEnabled()) {
                    logger.debug("正在删除群集缓存(pattern)：" + name + ":" + keys);
                }
                doRemove(cache, config, keys, true);
                break;
            case 6:
                if (logger.isDebugEnabled()) {
                    logger.debug("正在清空群集缓存：" + name);
                }
                // The sender passes null keys for this operation, so keys is never read here.
                cache.clear();
                break;
            }

        }
    };

    /**
     * Mirrors KmssCache.doUpdate but without commit deferral or a further broadcast. If this node
     * has no loader, the update degrades to a removal.
     */
    private void doUpdate(
            Cache cache, CacheConfig config, List<String> keys, boolean pattern, boolean existOnly) {
        if (config.cacheLoader == null) {
            doRemove(cache, config, keys, pattern);
            return;
        }
        List<String> _keys = pattern ? CacheUtils.filterKeys(cache.getKeys(), keys) : keys;
        if (!_keys.isEmpty()) {
            Set<String> held = new HashSet<String>();
            // The existOnly set is captured before any removal, for the same reason as in
            // KmssCache, because removal would make containsKey report false.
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
                asyncUpdate(cache, key);
            }
        }
    }

    private void doRemove(
            Cache cache, CacheConfig config, List<String> keys, boolean pattern) {
        List<String> _keys = pattern ? CacheUtils.filterKeys(cache.getKeys(), keys) : keys;
        if (!_keys.isEmpty()) {
            cache.remove(_keys);
        }
    }

    /**
     * Reads the loader from the cache's own config and always passes force as true. Failures are
     * logged, and the existing entry is left in place.
     */
    private void asyncUpdate(final Cache cache, final String key) {
        CacheConfig config = cache.getConfig();
        CacheLoaderExecutor.asyncLoad(config.cacheLoader, cache.getName(), key, true,
                config.autoNewTransaction, new CacheLoaderExecutor.Callback() {
                    @Override
                    public void result(Object value, Exception e) {
                        if (e != null) {
                            logger.error("缓存更新失败：" + cache.getName() + "#" + key, e);
                        } else {
                            cache.put(key, value);
                        }
                    }
                });
    }

    public ClusterCacheFactoryImpl(CacheFactory localFactory) {
        this.localFactory = localFactory;
    }

    @Override
    public Cache getCache(String name, CacheConfig config) {
        // Each call builds a new wrapper around the cache supplied by the local factory.
        return new ClusterCacheImpl(localFactory.getCache(name, config));
    }

    @Override
    public void init() {
        // The receiver is registered under the message class name, so only ClusterCacheMessage
        // traffic arrives here.
        MessageCenter.getInstance().registReceiver(ClusterCacheMessage.class.getName(),
                messageReceiver);
    }

    @Override
    public void destory() {
        MessageCenter.getInstance().unregistReceiver(ClusterCacheMessage.class.getName(),
                messageReceiver);
    }
}

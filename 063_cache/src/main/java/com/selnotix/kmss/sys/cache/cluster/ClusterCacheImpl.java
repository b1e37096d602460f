/*
 * Decorator that delegates all storage calls to a local Cache and turns the change hooks into
 * cluster messages carrying an operation code and the keys. The receiving side in
 * ClusterCacheFactoryImpl decodes these codes. Sending never throws to the caller: if the message
 * center is not started, only a warning is logged, and send errors are logged as well. The local
 * change therefore stands even if other nodes never hear of it.
 */
package com.selnotix.kmss.sys.cache.cluster;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.core.AbstractCache;
import com.selnotix.kmss.sys.cache.core.Cache;
import com.selnotix.kmss.sys.cache.core.CacheValue;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// 集群缓存主要用于和其他服务器沟通清缓存的消息（具体实现靠本地缓存）
public class ClusterCacheImpl extends AbstractCache {
    private static final Log logger = LogFactory.getLog(ClusterCacheImpl.class);

    private Cache cache;

    public ClusterCacheImpl(Cache cache) {
        this.cache = cache;
    }

    @Override
    public void clear() {
        cache.clear();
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
    public String getName() {
        return cache.getName();
    }

    @Override
    public void put(String key, Object value) {
        cache.put(key, value);
    }

    @Override
    public void remove(List<String> keys) {
        cache.remove(keys);
    }

    // 操作码：1更新，2仅更新已存在，3按模式更新
    @Override
    public void onUpdate(List<String> keys, boolean pattern, boolean existOnly) {
        // The pattern flag takes precedence. For example, pattern=true with existOnly=true yields
        // code 3, and receivers then run a pattern update with no existOnly filter.
        sendMessage(
                pattern ? 3
                        : (existOnly ? 2 : 1),
                keys);
    }

    // 操作码：4删除，5按模式删除
    @Override
    public void onRemove(List<String> keys, boolean pattern) {
        sendMessage(pattern ? 5
                : 4, keys);
    }

    // 操作码：6清空
    @Override
    public void onClear() {
        sendMessage(6, null);
    }

    /**
     * Messages go only to other nodes, tagged with this cache's name. The receiver uses that name
     * to find its local config.
     */
    private void sendMessage(final int opt, final List<String> keys) {
        MessageCenter center = MessageCenter.getInstance();
        if (center.isStarted()) {
            try {
                MessageCenter.getInstance().sendToOther(
                        new ClusterCacheMessage(getName(), opt, keys));
            } catch (Exception e) {
                logger.error("清理缓存时发送群集消息错误", e);
            }
        } else {
            logger.warn("群集未启动，无法发送消息：" + getName() + "," + opt + "," + keys);
        }
    }
}

/*
 * Gives the cache code a string-keyed Redis API over a single-node or cluster AtomicRedisCommands,
 * chosen at startup from the configured host list. It also adds a per-key lock built on a Redis
 * counter. lock records each outcome in a thread-local map, isLockSuccess reads that map, and
 * unlock removes the entry and releases the counter, so lock and unlock are paired on the same
 * thread and key. The singleton exists only when Redis is enabled.
 */
package com.selnotix.kmss.sys.cache.redis;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.util.IOUtils;
import org.springframework.util.DefaultPropertiesPersister;
import org.springframework.util.PropertiesPersister;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;

public class RedisCommands {

    private static final String CONFIG_PATH = "/redisconfig.properties";

    private static final Log logger = LogFactory
            .getLog(RedisCommands.class);

    /**
     * Built at class load and left null when cache.redis.enabled is not "true"; the factory's
     * destory checks for that null.
     */
    private static RedisCommands instance = RedisConfig.ENABLED
            ? new RedisCommands()
            : null;

    public static RedisCommands getInstance() {
        return instance;
    }

    private AtomicRedisCommands commands;

    private RedisCommands() {
        String host = ResourceUtil.getKmssConfigString(RedisConfig.KEY_HOST);
        // Hosts are split on semicolons with optional surrounding whitespace, so "a:7000; b:7001"
        // gives two entries, and empty pieces from stray semicolons are skipped.
        String[] hosts = host.trim().split("\\s*;\\s*");

        Set<HostAndPort> nodes = new HashSet<HostAndPort>();
        for (String _host : hosts) {
            if (_host.length() == 0) {
                continue;
            }
            String[] infos = HostAndPort.extractParts(_host);
            // A host given without a port gets the default Redis port 6379.
            int port = infos[1].length() == 0 ? 6379
                    : Integer.valueOf(infos[1]);
            nodes.add(new HostAndPort(infos[0], port));
        }

        String password = ResourceUtil
                .getKmssConfigString(RedisConfig.KEY_PASSWORD);
        password = StringUtil.isNull(password) ? null : password.trim();

        JedisPoolConfig poolConfig = loadPoolConfig();
        // Exactly one distinct node selects the single-node client; any other count, zero
        // included, selects the cluster client.
        if (nodes.size() == 1) {
            commands = new SimpleRedisCommandsImpl(nodes.iterator().next(),
                    password, poolConfig);
        } else {
            commands = new ClusterRedisCommandsImpl(nodes, password,
                    poolConfig);
        }
    }

    /**
     * Reads pool settings from redisconfig.properties in the config directory, keeping only keys
     * that start with "pool." and stripping that prefix, so "pool.maxTotal=50" sets maxTotal on
     * the JedisPoolConfig through BeanUtils. A missing file or any load error leaves the defaults
     * in place.
     */
    private JedisPoolConfig loadPoolConfig() {
        JedisPoolConfig config = new JedisPoolConfig();
        File file = new File(PluginConfigLocationsUtil.getKmssConfigPath()
                + CONFIG_PATH);
        if (!file.exists()) {
            return config;
        }
        FileInputStream in = null;
        try {
            Properties prop = new Properties();
            in = new FileInputStream(file);
            PropertiesPersister persister = new DefaultPropertiesPersister();
            persister.load(prop, in);

            Properties poolProp = new Properties();
            for (Map.Entry<Object, Object> entry : prop.entrySet()) {
                String key = (String) entry.getKey();
                if (key.startsWith("pool.")) {
                    poolProp.put(key.substring(5), entry.getValue());
                }
            }
            BeanUtils.copyProperties(config, poolProp);
        } catch (Exception e) {
            // 初始化配置不影响启动
            logger.warn("加载Redis配置文件失败，采用默认配置", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return config;
    }
    
    /**
     * For this thread, maps each key it tried to lock to the outcome; the map is dropped once it
     * empties, so the thread keeps no leftover state.
     */
    private static final ThreadLocal<Map<String, LockResult>> LOCKRESULT = new ThreadLocal<Map<String, LockResult>>();

    private static Map<String, LockResult> lockResults() {
        Map<String, LockResult> results = LOCKRESULT.get();
        if (results == null) {
            results = new HashMap<String, LockResult>();
            LOCKRESULT.set(results);
        }
        return results;
    }
    
    private static class LockResult {
        String key;
        boolean success;
        
        public LockResult(String key, boolean success) {
            this.key = key;
            this.success = success;
        }
    }

    public byte[] get(String key) {
        return commands.get(key.getBytes());
    }
    
    private byte[] lockKeyByte(String key) {
        return new StringBuilder("lock:").append(key).toString().getBytes();
    }
    
    /**
     * The lock is a counter at "lock:"+key. The caller whose increment yields 1 holds the lock and
     * gives the counter a 10-second expiry. Each later caller sees a higher count, records a
     * failure and returns false.
     */
    public boolean lock(String key) {
        byte[] keyByte = lockKeyByte(key);
        long level = commands.incrBy(keyByte, 1);
        if (level == 1) {
            lockResults().put(key, new LockResult(key, true));
            // 自动过期，防止程序挂掉后锁一直无法释放
            commands.expire(keyByte, 10);
            return true;
        }
        // 锁没有过期时间时重新设置
        lockResults().put(key, new LockResult(key, false));
        // A negative ttl means the counter has no expiry, so one is set here.
        long expire = commands.ttl(keyByte);
        if (expire < 0) {
            commands.expire(keyByte, 10);
        }
        return false;
    }
    
    /**
     * Returns true when this thread never called lock on the key; otherwise it returns the
     * recorded outcome.
     */
    public boolean isLockSuccess(String key) {
        Map<String, LockResult> results = LOCKRESULT.get();
        LockResult result = results == null ? null : results.get(key);
        return result == null ? true : result.success;
    }

    /**
     * Does nothing unless this thread recorded a lock on the key. For the holder, a decrement that
     * reaches 0 means no one else incremented the counter. A remaining count means someone did,
     * and then both the key itself and its counter are deleted: holder at 1, a rival raises it to
     * 2, the decrement leaves 1, and both keys go.
     */
    public void unlock(String key) {
        Map<String, LockResult> results = LOCKRESULT.get();
        LockResult result = results == null ? null : results.remove(key);
        if (result == null) {
            return;
        }
        if (results.isEmpty()) {
            LOCKRESULT.remove();
        }
        // 只有加锁成功才对锁key进行清理
        if (!result.success) {
            return;
        }

        byte[] keyByte = lockKeyByte(key);
        long level = commands.incrBy(keyByte, -1);
        // 没有其他线程争用过锁
        if (level <= 0) {
            return;
        }
        // 有其他线程争用过锁，删除数据和锁
        commands.del(key.getBytes());
        commands.del(keyByte);
    }

    /**
     * An expire of zero or less leaves the key with no time limit.
     */
    public void set(String key, byte[] value, int expire) {
        byte[] _key = key.getBytes();
        commands.set(_key, value);
        if (expire > 0) {
        	commands.expire(_key, expire);
        }
    }

    public void del(String key) {
        commands.del(key.getBytes());
    }

    public boolean hexists(String key, String field) {
        return commands.hexists(key.getBytes(), field.getBytes());
    }

    public byte[] hget(String key, String field) {
        return commands.hget(key.getBytes(), field.getBytes());
    }

    public void hset(String key, String field, byte[] value) {
        commands.hset(key.getBytes(), field.getBytes(), value);
    }

    public void hdel(String key, List<String> fields) {
        commands.hdel(key.getBytes(), SerializeUtils.stringList2ByteArray(fields));
    }

    public List<String> hkeys(String key) {
        return SerializeUtils.byteArray2StringList(commands.hkeys(key.getBytes()));
    }

    public boolean exists(String key) {
        return commands.exists(key.getBytes());
    }

    public long incrBy(String key, long level) {
        return commands.incrBy(key.getBytes(), level);
    }

    public void expire(String key, int seconds) {
        commands.expire(key.getBytes(), seconds);
    }

    /**
     * Sets the value only when the key is absent; true when it was set.
     */
    public boolean setnx(String key, byte[] value) {
        return commands.setnx(key.getBytes(), value);
    }

    public Set<String> keys(String pattern) {
        return new HashSet<String>(SerializeUtils.byteArray2StringList(commands.keys(pattern.getBytes())));
    }
    
    public void destory() {
    	commands.destory();
    }
}

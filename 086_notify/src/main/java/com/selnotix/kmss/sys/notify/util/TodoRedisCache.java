/*
 * Keeps a per-key refresh counter in a Redis hash so a reader can tell whether its cached to-do
 * data is stale. set(key) raises the counter in field myTodo of hash NotifyTodo_Refresh_<key> and
 * renews a one-day expiry; check compares a remembered value with the current one; setRefresh
 * copies the current counter into a per-domain old field. Each method that touches Redis does
 * nothing, or returns false or null, when RedisConfig.ENABLED is false.
 */
package com.selnotix.kmss.sys.notify.util;

import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.sys.cache.redis.SerializeUtils;
import com.selnotix.kmss.util.StringUtil;

/**
 * 待办Redis缓存工具类<br>
 */
public class TodoRedisCache {
	
	/**
	 * 单例
	 */
	private static final TodoRedisCache instance = new TodoRedisCache();
	

	/**
	 * 标识有用户待办刷新KEY前缀
	 */
	public final static String INVALID_KEY_PREFIX = "NotifyTodo_Refresh_";
	
	/**
	 * 待办刷新标识字段前缀
	 */
	public final static String INVALID_FILED_PREFIX = "myTodo";
	
	/**
	 * 待办刷新标识字段前缀（旧标识）
	 */
	public final static String INVALID_FILED_PREFIX_OLD = "myTodo_old";
	
	/**
	 * The private constructor and the static field make getInstance always return the same object.
	 */
	private TodoRedisCache() { }
	
	private RedisCommands getRedisCommands() {
		return RedisCommands.getInstance();
	}

	public final static TodoRedisCache getInstance() {
        return instance;
    }
	
	/**
	 * 设置无效缓存
	 * @param key
	 */
	public final void set(String key) {
		if(RedisConfig.ENABLED) {
			String fullKey = String.format("%s%s", INVALID_KEY_PREFIX, key);
			Integer flagNumber = 1;
			String flag = "0";
			// A missing hash, or a hash without a myTodo field, leaves the counter at 1.
			if(getRedisCommands().exists(fullKey)) {
				flag = get(key, INVALID_FILED_PREFIX);
				if(StringUtil.isNotNull(flag)) {
					// A stored value that is not an integer makes parseInt throw
					// NumberFormatException.
					Integer flagInt = Integer.parseInt(flag);
					// A stored 5 becomes 6; once the value reaches Integer.MAX_VALUE-1 it is reset
					// to 1 instead of overflowing.
					if(flagInt < Integer.MAX_VALUE-1) {
						flagNumber = flagInt+1;
					}
				}
			}
			//设置刷新标识
			set(key, INVALID_FILED_PREFIX, String.valueOf(flagNumber));
			//有效期1天
			getRedisCommands().expire(fullKey, 86400);
		}
	}
	
	/**
	 * 检测是否有效
	 * @param key
	 * @param flag
	 * @return return true 需要刷新，return false 不需要刷新
	 */
	public final boolean check(String key, String flag) {
		if(RedisConfig.ENABLED && StringUtil.isNotNull(key)) {
			String value = get(key, INVALID_FILED_PREFIX);
			// A missing counter or a missing flag never asks for a refresh.
			if(StringUtil.isNotNull(value) && StringUtil.isNotNull(flag)
					&& !value.equals(flag)) { //相同则不需要刷新
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置Redis缓存
	 * @param key
	 */
	public final void set(String key, String domain, String value) {
		// Null or empty values are never written, so setRefresh stores nothing while no counter
		// exists; the value is saved as its bytes in the platform default charset.
		if(RedisConfig.ENABLED && StringUtil.isNotNull(key)
				&& StringUtil.isNotNull(value)) {
			getRedisCommands().hset(String.format("%s%s", INVALID_KEY_PREFIX, key), domain, value.getBytes());
		}
	}

	/**
	 * 设置刷新标识
	 * 将当前标识保存为该domain的旧标识
	 * @param key
	 * @param domain
	 */
	public final void setRefresh(String key, String domain) {
		if(RedisConfig.ENABLED && StringUtil.isNotNull(key)) {
			// The old field is named myTodo_old_<domain>, e.g. myTodo_old_mobile for domain
			// mobile.
			String value = get(key, INVALID_FILED_PREFIX);
			set(key, String.format("%s_%s", INVALID_FILED_PREFIX_OLD, domain), value);
		}
	}
	
	/**
	 * 获取
	 * @param key
	 */
	public final String get(String key, String publicKey) {
		String info = null;
		if(RedisConfig.ENABLED && StringUtil.isNotNull(key)) {
			byte[] hget = getRedisCommands().hget(String.format("%s%s", INVALID_KEY_PREFIX, key), publicKey);
			// An empty byte array is treated like a missing field and yields null.
			if(hget != null && hget.length > 0) {
				info = SerializeUtils.byte2String(hget);
			}
		}
		return info;
	}
	
}

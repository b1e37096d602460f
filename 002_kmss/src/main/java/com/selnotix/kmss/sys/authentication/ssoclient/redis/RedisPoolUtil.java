/*
 * Reads and writes string values through the shared RedisCommands instance, encoding them as
 * UTF-8. Each method first checks that the instance exists, so when Redis is off reads give null
 * and writes and deletes do nothing.
 */
package com.selnotix.kmss.sys.authentication.ssoclient.redis;

import com.selnotix.kmss.sys.cache.redis.RedisCommands;

import java.nio.charset.StandardCharsets;

/**
 * SSO客户端读写Redis字符串值的工具，未启用Redis时读取返回null、写入被忽略
 */
public abstract class RedisPoolUtil {

	public static String get(String key) {
		RedisCommands commands = RedisCommands.getInstance();
		// A null key is treated as a miss and is never passed to Redis.
		if (commands == null || key == null) {
			return null;
		}
		byte[] value = commands.get(key);
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	/**
	 * 写入值并设置过期秒数
	 */
	public static void setEx(String key, String value, int seconds) {
		RedisCommands commands = RedisCommands.getInstance();
		if (commands == null || key == null || value == null) {
			return;
		}
		commands.set(key, value.getBytes(StandardCharsets.UTF_8), seconds);
	}

	public static void del(String key) {
		RedisCommands commands = RedisCommands.getInstance();
		if (commands == null || key == null) {
			return;
		}
		commands.del(key);
	}

}

/*
 * Byte-level Redis operations that RedisCommands delegates to, using either a single-node or a
 * cluster implementation chosen at startup; destory is reached when the Redis cache factory shuts
 * down.
 */
package com.selnotix.kmss.sys.cache.redis;

import java.util.Set;

public interface AtomicRedisCommands {
	long expire(byte[] key,int second);

	long ttl(byte[] key);

	long incrBy(byte[] key, long level);

	byte[] get(byte[] key);

	void set(byte[] key, byte[] ret_bytes);

	void del(byte[] key);

	boolean hexists(byte[] key, byte[] fildField);

	byte[] hget(byte[] key, byte[] fildField);

	void hset(byte[] key, byte[] fildField, byte[] ret_bytes);

	void hdel(byte[] key, byte[][] fields);

	Set<byte[]> hkeys(byte[] keyBytes);

	Set<byte[]> keys(byte[] pattern);

	boolean exists(byte[] key);

	boolean setnx(byte[] key, byte[] value);

	void destory();
}

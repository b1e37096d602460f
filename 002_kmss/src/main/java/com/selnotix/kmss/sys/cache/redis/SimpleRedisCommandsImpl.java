/*
 * Carries out the AtomicRedisCommands operations against a single Redis server through a JedisPool
 * built in the constructor. Every command borrows a connection and runs one Jedis call. When
 * try-with-resources closes the connection it goes back to the pool, even if the call throws.
 * destory closes the pool itself.
 */
package com.selnotix.kmss.sys.cache.redis;

import java.util.Set;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * 单节点Redis的命令实现，每个命令从连接池取一个连接
 */
public class SimpleRedisCommandsImpl implements AtomicRedisCommands {

	private final JedisPool pool;

	public SimpleRedisCommandsImpl(HostAndPort node, String password,
			JedisPoolConfig poolConfig) {
		// The pool uses RedisConfig.TIMEOUT as its timeout and passes the password to each
		// connection it opens.
		pool = new JedisPool(poolConfig, node.getHost(), node.getPort(),
				RedisConfig.TIMEOUT, password);
	}

	@Override
	public long expire(byte[] key, int second) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.expire(key, second);
		}
	}

	@Override
	public long ttl(byte[] key) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.ttl(key);
		}
	}

	@Override
	public long incrBy(byte[] key, long level) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.incrBy(key, level);
		}
	}

	@Override
	public byte[] get(byte[] key) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.get(key);
		}
	}

	@Override
	public void set(byte[] key, byte[] ret_bytes) {
		try (Jedis jedis = pool.getResource()) {
			jedis.set(key, ret_bytes);
		}
	}

	@Override
	public void del(byte[] key) {
		try (Jedis jedis = pool.getResource()) {
			jedis.del(key);
		}
	}

	@Override
	public boolean hexists(byte[] key, byte[] fildField) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.hexists(key, fildField);
		}
	}

	@Override
	public byte[] hget(byte[] key, byte[] fildField) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.hget(key, fildField);
		}
	}

	@Override
	public void hset(byte[] key, byte[] fildField, byte[] ret_bytes) {
		try (Jedis jedis = pool.getResource()) {
			jedis.hset(key, fildField, ret_bytes);
		}
	}

	@Override
	public void hdel(byte[] key, byte[][] fields) {
		// An empty field array skips the round trip, because Redis rejects HDEL without fields.
		// The check comes before borrowing, so no connection is taken.
		if (fields.length == 0) {
			return;
		}
		try (Jedis jedis = pool.getResource()) {
			jedis.hdel(key, fields);
		}
	}

	@Override
	public Set<byte[]> hkeys(byte[] keyBytes) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.hkeys(keyBytes);
		}
	}

	@Override
	public Set<byte[]> keys(byte[] pattern) {
		try (Jedis jedis = pool.getResource()) {
			// With one server, a single KEYS call sees the whole keyspace, so there is no per-node
			// loop as in the cluster form.
			return jedis.keys(pattern);
		}
	}

	@Override
	public boolean exists(byte[] key) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.exists(key);
		}
	}

	@Override
	public boolean setnx(byte[] key, byte[] value) {
		try (Jedis jedis = pool.getResource()) {
			// SETNX replies 1 only when it stored the value. A reply of 0 means the key already
			// existed and gives false.
			return jedis.setnx(key, value) == 1L;
		}
	}

	@Override
	public void destory() {
		pool.close();
	}

}

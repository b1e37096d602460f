/*
 * Carries out the AtomicRedisCommands operations against a Redis cluster through one JedisCluster,
 * which sends each single-key command to the node that owns that key's slot. Only keys contacts
 * the nodes itself, borrowing a connection from each node's pool in turn. destory closes the
 * cluster client.
 */
package com.selnotix.kmss.sys.cache.redis;

import java.util.HashSet;
import java.util.Set;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis集群的命令实现
 */
public class ClusterRedisCommandsImpl implements AtomicRedisCommands {

	private final JedisCluster cluster;

	public ClusterRedisCommandsImpl(Set<HostAndPort> nodes, String password,
			JedisPoolConfig poolConfig) {
		// RedisConfig.TIMEOUT is used as both the connection timeout and the socket timeout, and
		// MAX_REDIRECTIONS caps how many MOVED or ASK redirects one command may follow.
		cluster = new JedisCluster(nodes, RedisConfig.TIMEOUT,
				RedisConfig.TIMEOUT, RedisConfig.MAX_REDIRECTIONS, password,
				poolConfig);
	}

	@Override
	public long expire(byte[] key, int second) {
		return cluster.expire(key, second);
	}

	@Override
	public long ttl(byte[] key) {
		return cluster.ttl(key);
	}

	@Override
	public long incrBy(byte[] key, long level) {
		return cluster.incrBy(key, level);
	}

	@Override
	public byte[] get(byte[] key) {
		return cluster.get(key);
	}

	@Override
	public void set(byte[] key, byte[] ret_bytes) {
		cluster.set(key, ret_bytes);
	}

	@Override
	public void del(byte[] key) {
		cluster.del(key);
	}

	@Override
	public boolean hexists(byte[] key, byte[] fildField) {
		return cluster.hexists(key, fildField);
	}

	@Override
	public byte[] hget(byte[] key, byte[] fildField) {
		return cluster.hget(key, fildField);
	}

	@Override
	public void hset(byte[] key, byte[] fildField, byte[] ret_bytes) {
		cluster.hset(key, fildField, ret_bytes);
	}

	@Override
	public void hdel(byte[] key, byte[][] fields) {
		// Redis rejects HDEL with no fields, so an empty array returns without making a call.
		if (fields.length == 0) {
			return;
		}
		cluster.hdel(key, fields);
	}

	@Override
	public Set<byte[]> hkeys(byte[] keyBytes) {
		return cluster.hkeys(keyBytes);
	}

	/**
	 * 键分布在各节点上，逐个节点查找
	 */
	@Override
	public Set<byte[]> keys(byte[] pattern) {
		Set<byte[]> keys = new HashSet<byte[]>();
		// KEYS only sees the keys on the node it runs on, so the pattern goes to every node the
		// cluster client knows and the results are merged. Try-with-resources hands each
		// connection back to its pool.
		for (JedisPool pool : cluster.getClusterNodes().values()) {
			try (Jedis jedis = pool.getResource()) {
				keys.addAll(jedis.keys(pattern));
			}
		}
		return keys;
	}

	@Override
	public boolean exists(byte[] key) {
		return cluster.exists(key);
	}

	@Override
	public boolean setnx(byte[] key, byte[] value) {
		// SETNX replies 1 only when the key was absent and the value was stored, so 0 becomes
		// false.
		return cluster.setnx(key, value) == 1L;
	}

	@Override
	public void destory() {
		cluster.close();
	}

}

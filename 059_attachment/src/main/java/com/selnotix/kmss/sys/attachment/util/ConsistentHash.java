package com.selnotix.kmss.sys.attachment.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Consistent hashing: maps a key to one of the nodes so that adding or removing a node moves
 * only the keys of that node. Each node stands on the ring VIRTUAL_NODES times.
 */
public class ConsistentHash<T> {

	private static final int VIRTUAL_NODES = 160;

	private final SortedMap<Long, T> circle = new TreeMap<Long, T>();

	public ConsistentHash(Collection<T> nodes) {
		if (nodes != null) {
			for (T node : nodes) {
				for (int i = 0; i < VIRTUAL_NODES; i++) {
					circle.put(hash(node.toString() + "#" + i), node);
				}
			}
		}
	}

	/** The node of the key, or null when there are no nodes. */
	public T get(String key) {
		if (circle.isEmpty()) {
			return null;
		}
		SortedMap<Long, T> tail = circle.tailMap(hash(key));
		Map.Entry<Long, T> entry = tail.isEmpty() ? null : tail.entrySet().iterator().next();
		return entry == null ? circle.get(circle.firstKey()) : entry.getValue();
	}

	private static long hash(String key) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
			return ((long) (d[3] & 0xFF) << 24) | ((long) (d[2] & 0xFF) << 16) | ((long) (d[1] & 0xFF) << 8)
					| (d[0] & 0xFF);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

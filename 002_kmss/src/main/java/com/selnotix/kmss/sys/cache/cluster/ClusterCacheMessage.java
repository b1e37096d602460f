/*
 * Serializable message, sent to other servers, that names a cache, an operation code and the
 * affected keys. Every field is final and set only in the constructor.
 */
package com.selnotix.kmss.sys.cache.cluster;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

import java.util.List;

/**
 * 群集缓存消息：通知其它服务器对指定缓存执行的操作（1更新、2加载、3删除、4清空）
 */
public class ClusterCacheMessage implements IMessage {

	private static final long serialVersionUID = 2713587641264738210L;

	/**
	 * 缓存名（类名）
	 */
	private final String className;

	private final int operation;

	/**
	 * The list is kept as passed; toString prints it in the list's own format, or "null" when it
	 * is null.
	 */
	private final List<String> keys;

	public ClusterCacheMessage(String className, int operation,
			List<String> keys) {
		this.className = className;
		this.operation = operation;
		this.keys = keys;
	}

	public String getClassName() {
		return className;
	}

	public int getOperation() {
		return operation;
	}

	public List<String> getKeys() {
		return keys;
	}

	@Override
	public String toString() {
		return new StringBuilder("ClusterCacheMessage[").append(className)
				.append(",").append(operation).append(",").append(keys)
				.append("]").toString();
	}

}

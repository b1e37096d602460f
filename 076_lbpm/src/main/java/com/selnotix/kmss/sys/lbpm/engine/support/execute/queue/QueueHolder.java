/*
 * Immutable key that pairs a root process instance id with a queue id. Equality and hashing cover
 * both values, so holders built from the same ids match in hash-based collections.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import org.springframework.util.ObjectUtils;

/**
 * 按主流程实例分组的队列标识
 * 
 */
public class QueueHolder {
	
	private final String rootProcessId;
	
	private final String queueId;
	
	/**
	 * 队列持有者，用于按主流程实例分组
	 * @param rootProcessId 主流程实例Id
	 * @param queueId 队列Id
	 */
	public QueueHolder(final String rootProcessId, final String queueId){
		this.rootProcessId = rootProcessId;
		this.queueId = queueId;
	}
	
	public String getQueueId() {
		return queueId;
	}

	public String getRootProcessId() {
		return rootProcessId;
	}

	@Override
	public int hashCode() {
		// Null ids hash as 0, so a holder with both ids null hashes to 0. Otherwise the result is
		// 29 times the root hash plus the queue hash.
		int hashCode = ObjectUtils.nullSafeHashCode(this.rootProcessId);
		hashCode = 29 * hashCode + ObjectUtils.nullSafeHashCode(this.queueId);
		return hashCode;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof QueueHolder))
			return false;
		QueueHolder that = (QueueHolder) other;
		if(!ObjectUtils.nullSafeEquals(this.rootProcessId, that.rootProcessId))
			return false;
		if(!ObjectUtils.nullSafeEquals(this.queueId, that.queueId))
			return false;
		return true;
	}
}

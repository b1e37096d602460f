/*
 * Immutable pair of a cached value and its creation time in milliseconds. The one-argument
 * constructor stamps the current clock; the other keeps a time given by the caller.
 */
package com.selnotix.kmss.sys.cache.core;

import java.io.Serializable;

/**
 * 缓存中保存的值及其创建时间（用于按时间刷新）
 */
public class CacheValue implements Serializable {

	private static final long serialVersionUID = -1537406716843127466L;

	private final Object value;

	private final long creationTime;

	public CacheValue(Object value) {
		this(value, System.currentTimeMillis());
	}

	public CacheValue(Object value, long creationTime) {
		this.value = value;
		this.creationTime = creationTime;
	}

	public Object getValue() {
		return value;
	}

	public long getCreationTime() {
		return creationTime;
	}

}

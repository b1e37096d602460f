/*
 * A serializable carrier of new portlet cache settings for a list of classes;
 * SysPortalCacheUtil.updateCacheConfig applies it to each class's CacheConfig.
 */
package com.selnotix.kmss.sys.portal.cache;

import java.io.Serializable;

/**
 * New cache settings for the portlet caches of the named classes (their KmssCache regions).
 */
public class CacheConfigMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are fully qualified names. The receiver resolves each with Class.forName, and a name
	 * that does not resolve is logged and skipped.
	 */
	private final String[] classNames;

	/**
	 * -1 means "leave unchanged". The receiver applies a value only when it is above 0, so 0 also
	 * leaves the setting as it is.
	 */
	private int maxElementsInMemory = -1;

	private int cacheType = -1;

	public CacheConfigMessage(String[] classNames) {
		this.classNames = classNames;
	}

	public String[] getClassNames() {
		return classNames;
	}

	public int getMaxElementsInMemory() {
		return maxElementsInMemory;
	}

	public void setMaxElementsInMemory(int maxElementsInMemory) {
		this.maxElementsInMemory = maxElementsInMemory;
	}

	public int getCacheType() {
		return cacheType;
	}

	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}
}

/*
 * Gives CacheFactory empty init and destory, so subclasses override only what they need.
 */
package com.selnotix.kmss.sys.cache.core;

/**
 * 缓存工厂的基类，默认无需初始化和销毁
 */
public abstract class AbstractCacheFactory implements CacheFactory {

	@Override
	public void init() {
	}

	@Override
	public void destory() {
	}

}

/*
 * Supplies a fresh value for a key when the cached entry is missing or stale.
 */
package com.selnotix.kmss.sys.cache;

// 当缓存超时或无缓存时，用此方法获取新的缓存内容
public interface CacheLoader {

    Object load(String key) throws Exception;

}

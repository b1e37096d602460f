package com.selnotix.kmss.third.ftsearch.cache;

import java.util.Map;

/**
 * A named cache region. Each read or count may report null or -1 when an entry or figure is absent
 * or unsupported. lock and unlock apply only to clustered caches. toMap is optional, so
 * implementations may refuse it.
 */
public interface Cache {
	/**
	 * Get an item from the cache, nontransactionally
	 * 
	 * @param key
	 * @return the cached object or <tt>null</tt>
	 * @throws CacheException
	 */
	public Object read(Object key) throws CacheException;

	/**
	 * Get an item from the cache
	 * 
	 * @param key
	 * @return the cached object or <tt>null</tt>
	 * @throws CacheException
	 */
	public Object get(Object key) throws CacheException;

	/**
	 * Add an item to the cache
	 * 
	 * @param key
	 * @param value
	 * @throws CacheException
	 */
	public void put(Object key, Object value) throws CacheException;

	/**
	 * Add an item to the cache, nontransactionally, with failfast semantics
	 * 
	 * @param key
	 * @param value
	 * @throws CacheException
	 */
	public void update(Object key, Object value) throws CacheException;

	/**
	 * Remove an item from the cache
	 */
	public void remove(Object key) throws CacheException;

	/**
	 * Clear the cache
	 */
	public void clear() throws CacheException;

	/**
	 * Clean up
	 */
	public void destroy() throws CacheException;

	/**
	 * If this is a clustered cache, lock the item
	 */
	public void lock(Object key) throws CacheException;

	/**
	 * If this is a clustered cache, unlock the item
	 */
	public void unlock(Object key) throws CacheException;

	/**
	 * Get a reasonable "lock timeout"
	 */
	public int getTimeout();

	/**
	 * Gets the name of the cache region
	 */
	public String getRegionName();

	/**
	 * The number of bytes is this cache region currently consuming in memory.
	 * 
	 * @return The number of bytes consumed by this region; -1 if unknown or
	 *         unsupported.
	 */
	public long getSizeInMemory();

	/**
	 * The count of entries currently contained in the regions in-memory store.
	 * 
	 * @return The count of entries in memory; -1 if unknown or unsupported.
	 */
	public long getElementCountInMemory() throws CacheException;

	/**
	 * The count of entries currently contained in the regions disk store.
	 * 
	 * @return The count of entries on disk; -1 if unknown or unsupported.
	 */
	public long getElementCountOnDisk();

	/**
	 * Optional operation.
	 * 
	 * @return a representation of our cached entries
	 * @throws CacheException
	 *             if a problem
	 */
	public Map toMap() throws CacheException;

}

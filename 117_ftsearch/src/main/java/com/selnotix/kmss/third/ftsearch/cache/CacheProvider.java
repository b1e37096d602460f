package com.selnotix.kmss.third.ftsearch.cache;

import java.util.Properties;

/**
 * Factory for cache regions; start prepares the implementation, buildCache creates one region by
 * name, stop releases resources.
 */
public interface CacheProvider {
	 /**
	  * Shared configuration key name.
	  */
	 public static final String CACHE_PROVIDER_CONFIG = "EHConfigPath";
	
	
	/**
     * Configure the cache
     *
     * @param regionName the name of the cache region
     * @param properties Any relevant configuration settings
     */
    public Cache buildCache(String regionName, Properties properties) throws CacheException;

    /**
     * Callback to perform any necessary initialization of the underlying cache implementation.
     */
    public void start(Properties props) throws CacheException;

    /**
     * Callback to perform any necessary cleanup of the underlying cache implementation.
     */
    public void stop();

    /**
     * Are minimal puts optimal settings for this cache implementation?
     */
    public boolean isMinimalPutsEnabledByDefault();

  
}

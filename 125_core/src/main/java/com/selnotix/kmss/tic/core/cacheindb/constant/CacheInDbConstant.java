/*
 * String status codes for a cache run: error, in progress, done.
 */
package com.selnotix.kmss.tic.core.cacheindb.constant;

public abstract class CacheInDbConstant {
	
	public static final String CACHE_ERROR="00";
	public static final String CACHE_DOING="01";
	public static final String CACHE_DONE="02";

}

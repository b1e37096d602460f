package com.selnotix.kmss.third.ftsearch.cache;

public class CacheException extends Exception {

	private static final long serialVersionUID = 1L;
}

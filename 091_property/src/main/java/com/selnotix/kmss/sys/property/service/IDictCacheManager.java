/*
 * Declares a string-keyed cache of SysDictExtendModel entries, with lookup, store, membership test
 * and a full clear.
 */
package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;

public interface IDictCacheManager {

	boolean contains(String cacheKey);

	void put(String cacheKey, SysDictExtendModel viewCache);

	SysDictExtendModel get(String cacheKey);

	void clear();
}

/*
 * Stores extended dictionaries by string key in one static KmssCache, created with the loader
 * class and 10, so every instance of this manager shares the same entries.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;

public class SysPropertyRelationExtendDictCacheManager {
	public final static KmssCache kmssCache = new KmssCache(
			SysPropertyRelationDictLoader.class, 10);

	public void putExtendDict(String key, SysDictExtendModel dict) {
		kmssCache.put(key, dict);
	}

	public SysDictExtendModel getExtendDict(String key) {
		return (SysDictExtendModel) kmssCache.get(key);
	}

	public void clear() {
		kmssCache.clear(false);
	}

	public boolean hasExtendDict(String key) {
		// True only when an entry exists for the key and is non-null.
		if (getExtendDict(key) != null) {
			return true;
		} else {
			return false;
		}
	}

}

/*
 * Keeps extended dictionary models in one static KmssCache keyed by file name, so every instance
 * of this manager sees the same entries. contains reports false both for a missing key and for a
 * key stored with null. clearNoCluster calls the cache's clear with true, while clear calls its
 * no-argument form.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.property.service.IDictCacheManager;

public class SysPropertyDictCacheManager implements IDictCacheManager {

	private static final KmssCache dictCache = new KmssCache(
			SysPropertyDictLoader.class, 16);

	@Override
	public boolean contains(String fileName) {
		if (dictCache.get(fileName) != null) {
			return true;
		}
		return false;
	}

	@Override
	public void put(String fileName, SysDictExtendModel dict) {
		dictCache.put(fileName, dict);
	}

	@Override
	public SysDictExtendModel get(String fileName) {
		return (SysDictExtendModel) dictCache.get(fileName);
	}

    public void clearNoCluster() {
        dictCache.clear(true);
    }

	@Override
	public void clear() {
		dictCache.clear();
	}

}

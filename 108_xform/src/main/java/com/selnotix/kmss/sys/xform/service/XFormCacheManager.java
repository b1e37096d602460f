/*
 * Two in-memory lookup tables kept in static maps, so every instance reads and writes the same
 * entries; an entry stays until a clear method empties its whole map, with no per-entry removal or
 * expiry.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 表单缓存: 元数据文件路径 -> 扩展数据字典, 表单ID -> 持久化实体名.
 * 缓存为静态, 启动时 InitFormDbBean 新建的实例与 Spring 注入的实例共用同一份数据.
 */
public class XFormCacheManager {

	private static final Map<String, SysDictExtendModel> DICT_CACHE = new ConcurrentHashMap<String, SysDictExtendModel>();

	private static final Map<String, String> ENTITY_CACHE = new ConcurrentHashMap<String, String>();

	public boolean hasDict(String path) {
		return DICT_CACHE.containsKey(path);
	}

	public SysDictExtendModel getDict(String path) {
		return DICT_CACHE.get(path);
	}

	public void putDict(String path, SysDictExtendModel dict) {
		// ConcurrentHashMap rejects null keys and values, so a put with either one null is skipped
		// silently instead of throwing.
		if (path != null && dict != null) {
			DICT_CACHE.put(path, dict);
		}
	}

	public void clearDict() {
		DICT_CACHE.clear();
	}

	public boolean hasEntity(String formId) {
		// The null check comes first because ConcurrentHashMap.containsKey throws on a null key.
		return formId != null && ENTITY_CACHE.containsKey(formId);
	}

	public String getEntity(String formId) {
		return formId == null ? null : ENTITY_CACHE.get(formId);
	}

	public void putEntity(String formId, String entityName) {
		if (formId != null && entityName != null) {
			ENTITY_CACHE.put(formId, entityName);
		}
	}

	public void clearEntity() {
		ENTITY_CACHE.clear();
	}
}

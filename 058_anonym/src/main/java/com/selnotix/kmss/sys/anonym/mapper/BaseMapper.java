/*
 * Keeps a table from source property names to target property names, together with a source class
 * and a target class, and hands them out through the IBaseMapper getters. Callers fill it with
 * chained calls, because every setter returns this.
 */
package com.selnotix.kmss.sys.anonym.mapper;

import com.selnotix.kmss.sys.anonym.base.mapper.IBaseMapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseMapper implements IBaseMapper {

	//属性映射
	private Map<String, String> propertyMap = new ConcurrentHashMap<>();
	//目标类
	private Class<?> target;
	//来源类
	private Class<?> source;

	/**
	 * @param sPropertyName 源属性
	 * @param tPropertyName 目标属性
	 */
	public BaseMapper put(String sPropertyName, String tPropertyName) {
		// Putting a source name that is already present replaces its earlier target name.
		propertyMap.put(sPropertyName, tPropertyName);
		return this;
	}

	public BaseMapper putAll(Map<String, String> map) {
		propertyMap.putAll(map);
		return this;
	}
	public BaseMapper clear() {
		propertyMap.clear();
		return this;
	}



	@Override
	public Map<String, String> getPropertyMap() {
		// This returns the live map, not a copy, so changes a caller makes to it show up in this
		// mapper.
		return this.propertyMap;
	}

	@Override
	public Class<?> getTarget() {
		return target;
	}

	@Override
	public Class<?> getSource() {
		return source;
	}

	public BaseMapper setTargetClass(Class<?> target) {
		this.target = target;
		return this;
	}

	public BaseMapper setSourceClass(Class<?> source) {
		this.source = source;
		return this;
	}
}

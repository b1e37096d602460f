/*
 * Contract for turning a named property of a given object into a string.
 */
package com.selnotix.kmss.sys.ftsearch.config;

/**
 * 全文检索属性获取接口
 *
 */
public interface IFullTextPropertyGetter {
	public String getPropertyToString(String prop, Object obj);
}

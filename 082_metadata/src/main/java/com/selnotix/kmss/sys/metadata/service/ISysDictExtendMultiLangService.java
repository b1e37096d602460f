package com.selnotix.kmss.sys.metadata.service;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;

import java.util.Map;

/**
 * Hands each property to the first matching ISysDictExtendMultiLangHandler. Both methods do
 * nothing unless multi-language is enabled.
 */
public interface ISysDictExtendMultiLangService {
	
	/**
	 * 设置多语言值
	 * @param dictExtendProperty 元数据属性定义
	 * @see com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty
	 * @param val 原始值
	 */
	public void setMultiLang(SysDictExtendProperty dictExtendProperty, Object val);


	/**
	 * 获取多语言值
	 * @param dictExtendProperty 元数据属性定义
	 * @see com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty
	 * @param val 原始值
	 */
	public Object getMultiLang(SysDictExtendProperty dictExtendProperty, Object val, Map<String, Object> modelData);
}

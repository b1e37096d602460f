package com.selnotix.kmss.sys.metadata.service;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;

import java.util.Map;

/**
 * 元数据多语言处理器
 *
 */
public interface ISysDictExtendMultiLangHandler {

	/**
	 * 是否支持多语言处理
	 * @param propertyType
	 * @param businessType
	 */
	public Boolean support(String propertyType, String businessType);
	
	/**
	 * 是否支持多语言处理
	 * @param dictExtendProperty 元数据属性定义
	 * @see com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty
	 * @param propertyType 属性类型
	 * @param businessType 业务类型
	 */
	public default Boolean support(SysDictExtendProperty dictExtendProperty, String propertyType, String businessType) {
		// Default for handlers that decide by property type alone. The service tries this overload
		// only when reading values, never when writing them.
		return false;
	}
	
	/**
	 * 获取多语言值
	 * @param dictExtendProperty 元数据属性定义
	 * @see com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty
	 * @param value 原始值
	 * @param local 当前语言标识
	 * @param modelData 当前对象模型值
	 */
	public Object getMultiLangVals(SysDictExtendProperty dictExtendProperty, Object value, String local, Map<String, Object> modelData);
	
	/**
	 * Fills language variants into value in place. The service calls it only on the first handler
	 * whose two-argument support returns true.
	 */
	public void setMultiLangVals(SysDictExtendProperty dictExtendProperty, Object value);

}

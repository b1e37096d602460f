/*
 * Supplies custom options keyed by value with display text as entries, plus a default value.
 */
package com.selnotix.kmss.web.taglib.xform;

import java.util.Map;

/**
 * 自定义数据源接口
 * @see CustomizeDataSourceTag
 */
public interface ICustomizeDataSource {
	
	/**
	 * @return 选项，key为值，value为显示文本
	 */
	public Map<String, String> getOptions();

	public String getDefaultValue();
}

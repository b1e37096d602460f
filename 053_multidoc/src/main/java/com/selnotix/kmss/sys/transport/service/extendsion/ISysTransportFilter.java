package com.selnotix.kmss.sys.transport.service.extendsion;

import java.util.Set;

/**
 * 导入、导出时过滤掉的属性
 */
public interface ISysTransportFilter {

	/**
	 * 模型中不参与导入导出的属性名
	 */
	public Set<String> getFilterProps(String modelName);
}

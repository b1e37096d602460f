package com.selnotix.kmss.sys.property.interfaces;

import java.util.List;
import java.util.Map;

/**
 * 扩展点：模块过滤
 *
 */
public interface ISysPropertyModuleFilter {

	/**
	 * 过滤平台中的所有模块
	 * 
	 * @param modules
	 *            模块列表,包含模块名(value)和模块标题(text)
	 */
	void moduleFilter(List<Map<String, String>> modules);

}

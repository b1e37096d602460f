/*
 * Reads a module's category setting through sysCategoryConfigService; auth returns true only when
 * the stored value is exactly "1", and false for a blank or any other value.
 */
package com.selnotix.kmss.sys.category.interfaces;

import com.selnotix.kmss.sys.category.service.ISysCategoryConfigService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 从组件外调用分类机制时使用的便捷方法
 * 
 * @see com.selnotix.kmss.sys.category.service.ISysCategoryConfigService
 * 
 */
public class ConfigUtil {
	/**
	 * 分类配置(权限-多分类)
	 * 
	 * @param modelName
	 *            各业务模块中使用的模型的全称
	 * 
	 * @return
	 */
	public static Boolean auth(String modelName) throws Exception {
		ISysCategoryConfigService sysCategoryConfigService = (ISysCategoryConfigService) SpringBeanUtil
				.getBean("sysCategoryConfigService");
		String value = sysCategoryConfigService.findByModuleKey(modelName);
		return StringUtil.isNotNull(value) ?
				"1".equals(value) : false;
	}
}

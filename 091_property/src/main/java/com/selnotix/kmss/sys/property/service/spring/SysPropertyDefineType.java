/*
 * Supplies the display-type options for a form field from the plugin registry through
 * PluginUtil.getDefineType, with String as the default.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.sys.property.util.PluginUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.Map;

/**
 * 属性定义-显示类型
 */
public class SysPropertyDefineType implements ICustomizeDataSource {

	public String getDefaultValue() {
		return "String";
	}

	public Map<String, String> getOptions() {

		return PluginUtil.getDefineType();
	}

}

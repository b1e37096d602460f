/*
 * Builds the option list used to choose applicable modules. Each model name configured in
 * PluginUtil.getLogConfigs maps to the display text of its data dictionary message key, and the
 * default value is empty.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 配置项 适用模块 的自定义显示内容 工具类
 */
public class SysFollowModelListService implements
		ICustomizeDataSource {

	public String getDefaultValue() {
		return "";
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> getOptions() {
		Map<String, String> rtn = new HashMap<String, String>();
		Map<String, String> createLogConfigs = PluginUtil.getLogConfigs();
		Iterator it = createLogConfigs.keySet().iterator();
		while (it.hasNext()) {
			String modelName = (String) it.next();
			SysDictModel sysDictModel = SysDataDict.getInstance()
					.getModel(modelName);
			// The label comes from the dictionary entry's message key, not from the model name, so
			// the option shows the resource text for that key.
			String messageKey = sysDictModel.getMessageKey();
			rtn.put(modelName, ResourceUtil.getString(messageKey));
		}
		return rtn;
	}
}

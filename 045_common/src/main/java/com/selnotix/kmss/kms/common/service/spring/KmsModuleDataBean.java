/*
 * Turns the registered KMS modules from PluginUtil.getModules into a list of maps, one per module,
 * each giving the module title under both "name" and "text" and its id under both "id" and
 * "value".
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.common.model.KmsModule;
import com.selnotix.kmss.kms.common.util.PluginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsModuleDataBean implements IXMLDataBean {

	/**
	 * 获取已注册的知识模块列表
	 */
	@Override
	public List<Map<String, Object>> getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		Map<String, Object> dataMap = null;
		List<KmsModule> moduleList = PluginUtil.getModules();
		KmsModule kmsModule = null;
		// With no modules, the empty result list is returned, never null.
		if (moduleList.size() > 0) {
			for (int i = 0; i < moduleList.size(); i++) {
				kmsModule = moduleList.get(i);
				dataMap = new HashMap<String, Object>();
				dataMap.put("name", kmsModule.getTitle());
				dataMap.put("id", kmsModule.getFdId());
                dataMap.put("text", kmsModule.getTitle());
                dataMap.put("value", kmsModule.getFdId());
				resultList.add(dataMap);
			}
		} else {
			return resultList;
		}
		return resultList;
	}
}

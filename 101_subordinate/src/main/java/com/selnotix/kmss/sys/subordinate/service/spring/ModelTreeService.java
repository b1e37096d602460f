/*
 * Builds model selection tree nodes from PluginUtil's module grouping. Without a module parameter
 * it returns one node per module. A module with several models becomes a non-checkable CATEGORY
 * node valued by the module key; one with a single model becomes a plain node valued by that model
 * name. With a module parameter it returns that module's models as leaf nodes, but only when there
 * are two or more.
 */
package com.selnotix.kmss.sys.subordinate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.subordinate.plugin.PluginItem;
import com.selnotix.kmss.sys.subordinate.plugin.PluginUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelTreeService implements IXMLDataBean {

	@Override
	public List<Map<String, Object>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		String module = requestInfo.getParameter("module");
		Map<String, List<PluginItem>> moduleMap = PluginUtil.getModuleMap();
		if (StringUtil.isNull(module)) {
			for (String key : moduleMap.keySet()) {
				List<PluginItem> list = moduleMap.get(key);
				Map<String, Object> node = new HashMap<String, Object>();
				if (list.size() > 1) {
					node.put("text", ResourceUtil.getString(key));
					node.put("nodeType", "CATEGORY");
					node.put("value", key);
					node.put("isShowCheckBox", "false");
				} else {
					node.put("text", ResourceUtil.getString(key));
					node.put("value", list.get(0).getModelName());
				}
				rtnList.add(node);
			}
			return rtnList;
		}
		// An unknown module, or one with a single model that was already shown as a plain node,
		// gives an empty list.
		List<PluginItem> list = moduleMap.get(module);
		if (list != null && list.size() > 1) {
			for (PluginItem item : list) {
				Map<String, Object> node = new HashMap<String, Object>();
				node.put("text", ResourceUtil.getString(item.getMessageKey()));
				node.put("value", item.getModelName());
				rtnList.add(node);
			}
			return rtnList;
		} else {
			return rtnList;
		}
	}
}

/*
 * Returns the module setting list registered with PluginUtil under SETTING, after each plugin
 * registered under FILTER has changed it in place. A null or empty setting list gives an empty
 * list, and with no filters the list is returned unchanged.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyModuleFilter;
import com.selnotix.kmss.sys.property.util.PluginUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 获取数据列表 插件方式
 * 
 *
 */
public class SysPropertyModelListService implements IXMLDataBean {

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo) throws Exception {
		// 列表
		List<Map<String, String>> rtn = (List) PluginUtil.get(PluginUtil.PropPluginEnum.SETTING);
		if (CollectionUtils.isEmpty(rtn)) {
			return Collections.emptyList();
		}
		List<ISysPropertyModuleFilter> filters = (List) PluginUtil
				.get(PluginUtil.PropPluginEnum.FILTER);
		if (CollectionUtils.isEmpty(filters)) {
			// 过滤器列表为空
			return rtn;
		}
		// 过滤
		for (ISysPropertyModuleFilter filter : filters) {
			// Every filter gets the same list instance and returns nothing, so each one sees the
			// changes made by the filters before it.
			filter.moduleFilter(rtn);
		}
		return rtn;
	}

}

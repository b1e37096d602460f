/*
 * Builds the option list for the "module" search condition. Configured model names are read from a
 * new SysFtsearchConfig and split on commas or semicolons. Each name becomes a map with "key" set
 * to the name and "text" set to its title from sysFtsearchConfigService, or to the name itself
 * when no title is found. An empty configured value yields an empty list.
 */
package com.selnotix.kmss.sys.ftsearch.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.ftsearch.db.model.SysFtsearchConfig;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysFtsearchConfigService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 查询条件-所属模块项实现类。
 */
public class SearchModulePortlet implements IXMLDataBean {
	protected ISysFtsearchConfigService sysFtsearchConfigService;

	public void setSysFtsearchConfigService(
			ISysFtsearchConfigService sysFtsearchConfigService) {
		this.sysFtsearchConfigService = sysFtsearchConfigService;
	}

	/**
	 * 获得数据列表
	 * 
	 * @param requestInfo
	 *            RequestContext 包含的request和response以及其相关参数。
	 */
	@Override
    public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		SysFtsearchConfig config = new SysFtsearchConfig();
		// 获取模块名称
		String modelNames = config.getFtSearchModelName();
		if (StringUtil.isNotNull(modelNames)) {
			List<Map<String, String>> list = sysFtsearchConfigService
					.getListSearch(requestInfo);
			// "a;b,,c" splits into "a", "b", "", "c"; the empty entry is skipped by the isNotNull
			// checks below.
			String[] split = modelNames.split("[,;]");
			if (CollectionUtils.isNotEmpty(list)) {
				Map<String, String> modules = new HashMap<String, String>();
				for (Map<String, String> map : list) {
					// Titles are keyed by modelName; if a name repeats in the service list, the
					// later title wins.
					modules.put(map.get("modelName"), map.get("title"));
				}
				for (String temp : split) {
					if (StringUtil.isNotNull(temp)) {
						Map<String, String> map = new HashMap<String, String>();
						String text = modules.get(temp);
						// Falls back to the raw name when the service has no title for it, e.g.
						// key "x" with no match gives text "x".
						map.put("text", StringUtil.isNotNull(text) ? text
								: temp);
						map.put("key", temp);
						rtnList.add(map);
					}
				}
				return rtnList;
			}
			// When the service returns no modules, every non-empty name is used as both text and
			// key.
			for (String temp : split) {
				if (StringUtil.isNotNull(temp)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("text", temp);
					map.put("key", temp);
					rtnList.add(map);
				}
			}
			return rtnList;
		}
		return rtnList;
	}

}

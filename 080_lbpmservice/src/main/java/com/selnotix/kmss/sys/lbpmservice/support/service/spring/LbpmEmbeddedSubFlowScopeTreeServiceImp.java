/*
 * Supplies the list of workflow-enabled modules for a tree selector. getModuleMap collects one
 * flow definition per model name from SysConfigs. getSortedModule orders the entries by their
 * localized module name using pinyin order. getDataList turns each entry into a map with text,
 * value and isAutoFetch, skipping docking template entries.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*************************************************************
 * 抽取的业务数据树形
 *************************************************************/
public class LbpmEmbeddedSubFlowScopeTreeServiceImp implements IXMLDataBean {

	/**
	 * Each map carries the localized module name as text and the model name as value.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map> list = new ArrayList<Map>();

		List<Map.Entry<String, SysCfgFlowDef>> moduleList = getSortedModule();

		for (Map.Entry<String, SysCfgFlowDef> entry : moduleList) {
			Map<String, String> moduleMap = new HashMap<String, String>();
			SysCfgFlowDef sysCfgFlowDef = entry.getValue();
			// Flow definitions whose template model is LbpmDockingTemplate are left out of the
			// list.
			if ("com.selnotix.kmss.sys.lbpmdocking.config.model.LbpmDockingTemplate"
					.equals(sysCfgFlowDef.getTemplateModelName())) {
				continue;
			}
			moduleMap.put("text", ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey()));
			moduleMap.put("value", entry.getKey());
			moduleMap.put("isAutoFetch","0");
			list.add(moduleMap);
		}
		return list;
	}

	private List<Map.Entry<String, SysCfgFlowDef>> getSortedModule() {
		List<Map.Entry<String, SysCfgFlowDef>> sortedModuleList = new ArrayList<Map.Entry<String, SysCfgFlowDef>>(
				getModuleMap().entrySet());
		// The comparator resolves both message keys on every comparison, comparing the same text
		// that getDataList later shows.
		Collections.sort(sortedModuleList, new Comparator<Map.Entry<String, SysCfgFlowDef>>() {
			@Override
			public int compare(Map.Entry<String, SysCfgFlowDef> o1, Map.Entry<String, SysCfgFlowDef> o2) {
				String name1 = ResourceUtil.getString(o1.getValue().getModuleMessageKey());
				String name2 = ResourceUtil.getString(o2.getValue().getModuleMessageKey());
				return ChinesePinyinComparator.compare(name1, name2);
			}
		});
		return sortedModuleList;
	}

	private Map<String, SysCfgFlowDef> getModuleMap() {
		Map<String, SysCfgFlowDef> moduleMap = new HashMap<String, SysCfgFlowDef>();
		List<SysCfgFlowDef> sysCfgFlowDefs = SysConfigs.getInstance().getAllFlowDef();
		for (SysCfgFlowDef sysCfgFlowDef : sysCfgFlowDefs) {
			// The first definition found for a model name wins, and later ones with the same name
			// are ignored. Entries with a blank message key, or a key that resolves to blank text,
			// are never added.
			if (moduleMap.get(sysCfgFlowDef.getModelName()) == null
					&& StringUtil.isNotNull(sysCfgFlowDef.getModuleMessageKey())) {

				String moduleName = ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey());
				if (StringUtil.isNotNull(moduleName)) {
					moduleMap.put(sysCfgFlowDef.getModelName(), sysCfgFlowDef);
				}
			}
		}
		return moduleMap;
	}

}

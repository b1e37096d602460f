/*
 * Builds the first level of a module picker as a JSON array from the configured flow definitions.
 * Only definitions with a template model count, and each module message key contributes at most
 * one entry. Entries are produced only when no moduleKey parameter is given, and any templateId
 * parameter short-circuits the call to an empty array.
 */
package com.selnotix.kmss.sys.lbpmext.attention.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpmext.attention.service.ILbpmExtAttentionScopeService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmExtAttentionScopeServiceImp extends ExtendDataServiceImp
		implements ILbpmExtAttentionScopeService {

	@SuppressWarnings("rawtypes")
	public JSONArray getDataJSON(RequestContext xmlContext) throws Exception {
		boolean pinYinSort = false;
		JSONArray jsonArray = new JSONArray();
		List rtnList = new ArrayList();
		List<SysCfgFlowDef> allFlowDef = SysConfigs
				.getInstance().getAllFlowDef();
		String moduleKey = xmlContext.getParameter("moduleKey");
		String templateId = xmlContext.getParameter("templateId");
		// Any non-empty templateId ends the call at once with an empty array, before a single flow
		// definition is examined.
		if (StringUtil.isNotNull(templateId))  return jsonArray;
		// 校验模块的唯一性
		Map<String, String> moduleValidateMap = new HashMap<String, String>();
		for (int defIndex = 0; defIndex < allFlowDef.size(); defIndex++) {
			SysCfgFlowDef sysCfgFlowDef = allFlowDef
					.get(defIndex);
			String moduleMessages = sysCfgFlowDef.getModuleMessageKey();
			String moduleMessage = null;
			if (StringUtil.isNotNull(moduleMessages))
				moduleMessage = ResourceUtil.getString(moduleMessages);
			if (StringUtil.isNull(sysCfgFlowDef.getTemplateModelName()))
				continue;
			// Deduplication uses the raw message key, not the resolved text; a null key is also a
			// valid HashMap key, so only the first definition without a key is considered.
			if (moduleValidateMap.containsKey(moduleMessages))
				continue;
			moduleValidateMap.put(moduleMessages, moduleMessage);
			// 顶级模块列表
			if (StringUtil.isNull(moduleKey)) {
				if (StringUtil.isNotNull(moduleMessage)) {
					JSONObject obj = new JSONObject();
					obj.put("text", moduleMessage);
					// For model "X", value becomes "modelName-X" and extProps becomes
					// "&moduleKey=<key>&modelName=X".
					obj.put("value", new StringBuilder().append("modelName-")
							.append(sysCfgFlowDef.getModelName()).toString());
					obj.put("extProps", new StringBuilder()
							.append("&moduleKey=")
							.append(sysCfgFlowDef.getModuleMessageKey())
							.append("&modelName=")
							.append(sysCfgFlowDef.getModelName()).toString());
					obj.put("autoFetch", true);
					jsonArray.add(obj);
					pinYinSort = true;
				}
			}
		}
		return jsonArray;
	}
	
}

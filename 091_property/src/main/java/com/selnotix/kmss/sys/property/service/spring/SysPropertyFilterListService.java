/*
 * Builds the nodes of a filter-selection tree and the options of a custom form data source.
 * getDataList returns an empty list without fdModelName. Without fdParentId it returns top-level
 * groups: first the distinct property names of the model's enabled settings, then the defines
 * named in fdDefineIds. With fdParentId it returns the enabled settings under that group. Settings
 * whose model name is "*" count for every model in the define and child queries. getOptions maps
 * each plugin filter bean to its display text.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterSettingService;
import com.selnotix.kmss.sys.property.util.PluginUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysPropertyFilterListService implements IXMLDataBean,
		ICustomizeDataSource {

	private ISysPropertyFilterSettingService sysPropertyFilterSettingService;

	public void setSysPropertyFilterSettingService(
			ISysPropertyFilterSettingService sysPropertyFilterSettingService) {
		this.sysPropertyFilterSettingService = sysPropertyFilterSettingService;
	}

	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();

		String fdModelName = requestInfo.getParameter("fdModelName");
		String fdParentId = requestInfo.getParameter("fdParentId");

		if (StringUtil.isNotNull(fdModelName)) {

			// With no parent id, the request is for the tree's top level.
			if (StringUtil.isNull(fdParentId)) {
				HQLInfo hqlInfo = new HQLInfo();
				// These are distinct property names of enabled settings for this model, with the
				// area check applied.
				hqlInfo.setSelectBlock("distinct(sysPropertyFilterSetting.fdPropertyName)");
				hqlInfo.setWhereBlock("sysPropertyFilterSetting.fdModelName = :fdModelName and sysPropertyFilterSetting.fdPropertyName is not null and sysPropertyFilterSetting.fdIsEnabled = true");
				hqlInfo.setParameter("fdModelName", fdModelName);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
						SysAuthConstant.AreaCheck.YES);
				List<?> results = sysPropertyFilterSettingService
						.findValue(hqlInfo);
				for (int i = 0; i < results.size(); i++) {
					String propertyName = (String) results.get(i);
					Map<String, String> rtnMap = new HashMap<String, String>();
					rtnMap.put("value", propertyName);
					// Display text is looked up from the property name and model. Top-level nodes
					// show no checkbox and start expanded.
					rtnMap.put("text", SysPropertyUtil.getPropertyText(
							propertyName, fdModelName));
					rtnMap.put("isShowCheckBox", String.valueOf(false));
					rtnMap.put("isExpanded", String.valueOf(true));
					rtnList.add(rtnMap);
				}

				String fdDefineIds = requestInfo
						.getParameter("fdDefineIds");
				// fdDefineIds must be present in this branch, since split runs on it with no null
				// check. For example, "a;b" gives ids "a" and "b".
				String[] fdDefineIdArr = fdDefineIds.split(";");
				// This builds a prepared IN clause over the define ids; its parameters use the
				// prefix "sysPropertyFilterSetting0_".
				HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(
						"sysPropertyFilterSetting.fdDefine.fdId",
						"sysPropertyFilterSetting0_",
						ArrayUtil.convertArrayToList(fdDefineIdArr));
				hqlInfo = new HQLInfo();
				hqlInfo.setSelectBlock("distinct(sysPropertyFilterSetting.fdDefine)");
				// Settings for this model or for all models ("*") qualify, and only enabled ones.
				hqlInfo.setWhereBlock(hqlWrapper.getHql() + " and (sysPropertyFilterSetting.fdModelName = :fdModelName or sysPropertyFilterSetting.fdModelName = :allModelName) and sysPropertyFilterSetting.fdIsEnabled = true");
				hqlInfo.setParameter(hqlWrapper.getParameterList());
				hqlInfo.setParameter("fdModelName", fdModelName);
				hqlInfo.setParameter("allModelName", "*");
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
						SysAuthConstant.AreaCheck.YES);
				// Because the select block picks the define, each row is cast to
				// SysPropertyDefine.
				results = sysPropertyFilterSettingService.findList(hqlInfo);
				for (int i = 0; i < results.size(); i++) {
					SysPropertyDefine sysPropertyDefine = (SysPropertyDefine) results
							.get(i);
					Map<String, String> rtnMap = new HashMap<String, String>();
					rtnMap.put("value", sysPropertyDefine.getFdId());
					rtnMap.put("text", sysPropertyDefine.getFdName());
					rtnMap.put("isShowCheckBox", String.valueOf(false));
					rtnMap.put("isExpanded", String.valueOf(true));
					rtnList.add(rtnMap);
				}
				// Property-name groups come first, followed by define groups.
				return rtnList;
			} else {
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setSelectBlock("sysPropertyFilterSetting.fdId, sysPropertyFilterSetting.fdName");
				// fdParentId is bound twice, so one id matches either a property-name group or a
				// define group.
				hqlInfo.setWhereBlock("(sysPropertyFilterSetting.fdModelName = :fdModelName or sysPropertyFilterSetting.fdModelName = :allModelName) and (sysPropertyFilterSetting.fdPropertyName = :fdParentId0 or sysPropertyFilterSetting.fdDefine.fdId = :fdParentId1) and sysPropertyFilterSetting.fdIsEnabled = true");
				hqlInfo.setParameter("fdModelName", fdModelName);
				hqlInfo.setParameter("allModelName", "*");
				hqlInfo.setParameter("fdParentId0", fdParentId);
				hqlInfo.setParameter("fdParentId1", fdParentId);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
						SysAuthConstant.AreaCheck.YES);
				List<?> results = sysPropertyFilterSettingService
						.findValue(hqlInfo);
				for (int i = 0; i < results.size(); i++) {
					// Each row is [fdId, fdName], following the select block.
					Object[] obj = (Object[]) results.get(i);
					Map<String, String> rtnMap = new HashMap<String, String>();
					rtnMap.put("value", (String) obj[0]);
					rtnMap.put("text", (String) obj[1]);
					// Child nodes carry isAutoFetch false instead of the isShowCheckBox flag used
					// on top-level nodes.
					rtnMap.put("isAutoFetch", String.valueOf(false));
					rtnMap.put("isExpanded", String.valueOf(true));
					rtnList.add(rtnMap);
				}
				return rtnList;

			}
		}

		return rtnList;
	}

	public String getDefaultValue() {
		// No filter is preselected.
		return "";
	}

	public Map<String, String> getOptions() {
		Map<String, String> rtnMap = new HashMap<String, String>();
		List<Map<String, Object>> options = PluginUtil.getFilters();
		for (Map<String, Object> option : options) {
			// If two plugins share a filterBean, the later one's text wins.
			rtnMap.put((String)option.get("filterBean"), (String) option.get("text"));
		}
		 
		return rtnMap;
	}
}

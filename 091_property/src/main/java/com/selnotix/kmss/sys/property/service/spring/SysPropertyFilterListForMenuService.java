/*
 * Supplies lists of string maps for filter menus, with the branch chosen by the request parameter
 * "type". Type "1" lists the enabled filter settings of a define. Type "2" returns the define id
 * of one filter setting. Type "3" lists the filters tied to a define and a template. Any other
 * case, including a known type whose id is missing, lists the registered filter plugins. The two
 * injected services back the query branches; the plugin list comes from PluginUtil.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterService;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterSettingService;
import com.selnotix.kmss.sys.property.util.PluginUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysPropertyFilterListForMenuService implements IXMLDataBean {

	private ISysPropertyFilterSettingService sysPropertyFilterSettingService;

	public void setSysPropertyFilterSettingService(
			ISysPropertyFilterSettingService sysPropertyFilterSettingService) {
		this.sysPropertyFilterSettingService = sysPropertyFilterSettingService;
	}

	private ISysPropertyFilterService sysPropertyFilterService;

	public void setSysPropertyFilterService(
			ISysPropertyFilterService sysPropertyFilterService) {
		this.sysPropertyFilterService = sysPropertyFilterService;
	}

	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		String defineId = requestInfo.getParameter("defineId");
		String type = requestInfo.getParameter("type");
		String templateId = requestInfo.getParameter("templateId");
		String filterSettingId = requestInfo.getParameter("filterSettingId");

		// A type selects its branch only when its id is present. For example, type "1" without
		// defineId falls through to the plugin list.
		if (StringUtil.isNotNull(defineId) && StringUtil.isNotNull(type) && "1".equals(type)) {
			return findPropertyFilterSettingByDefineId(defineId);
		} else if (StringUtil.isNotNull(filterSettingId) && StringUtil.isNotNull(type) && "2".equals(type)) {
			return findDefineIdByPropertyFilterSettingId(filterSettingId);
		} else if(StringUtil.isNotNull(defineId) && StringUtil.isNotNull(type) && "3".equals(type)){
			return findPropertyFilterByDefineId(defineId, templateId);
		} else {
			// Each plugin becomes {value: filterBean, text: text}.
			List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
			List<Map<String, Object>> options = PluginUtil.getFilters();
			for (Map<String, Object> option : options) {
				Map<String, String> rtnMap = new HashMap<String, String>();
				rtnMap.put("value", (String) option.get("filterBean"));
				rtnMap.put("text", (String) option.get("text"));
				rtnList.add(rtnMap);
			}
			return rtnList;
		}
	}

	private List<Map<String, String>> findPropertyFilterSettingByDefineId(
			String defineId) throws Exception {

		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		// Settings must be enabled and belong to the given define.
		hqlInfo.setWhereBlock("fdIsEnabled=:fdIsEnabled and  fdDefine.fdId=:defineId");
		hqlInfo.setParameter("defineId", defineId);
		hqlInfo.setParameter("fdIsEnabled", Boolean.valueOf(true));
		List<SysPropertyFilterSetting> list = sysPropertyFilterSettingService
				.findList(hqlInfo);
		for (SysPropertyFilterSetting l : list) {
			Map<String, String> rtnMap = new HashMap<String, String>();
			rtnMap.put("id", l.getFdId());
			rtnMap.put("name", l.getFdName());
			rtnList.add(rtnMap);
		}
		// When nothing matches, this returns null rather than an empty list.
		if (rtnList.size() > 0) {
			return rtnList;
		}
		return null;
	}

	private List<Map<String, String>> findPropertyFilterByDefineId(String defineId, String templateId)
			throws Exception {

		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		// Filters must match both the template and the define of their filter setting.
		hqlInfo.setWhereBlock("sysPropertyFilter.fdTemplate.fdId = :templateId and sysPropertyFilter.fdFilterSetting.fdDefine.fdId=:defineId");
		hqlInfo.setParameter("defineId", defineId);
		hqlInfo.setParameter("templateId", templateId);
		List<SysPropertyFilter> list = sysPropertyFilterService.findList(hqlInfo);
		for (SysPropertyFilter l : list) {
			Map<String, String> rtnMap = new HashMap<String, String>();
			rtnMap.put("id", l.getFdId());
			// This branch uses the key "fdName", while type "1" uses "name".
			rtnMap.put("fdName", l.getFdName());
			rtnList.add(rtnMap);
		}
		if (rtnList.size() > 0) {
			return rtnList;
		}
		// As with type "1", no match gives null.
		return null;
	}

	private List<Map<String, String>> findDefineIdByPropertyFilterSettingId(
			String filterSettingId) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		// The result has at most one entry. It is empty, not null, when the setting is missing or
		// has no define.
		SysPropertyFilterSetting setting = (SysPropertyFilterSetting) sysPropertyFilterSettingService
				.findByPrimaryKey(filterSettingId);
		if(setting!=null && setting.getFdDefine()!=null){
			Map<String, String> rtnMap=new HashMap<String,String>();
			rtnMap.put("id", setting.getFdDefine().getFdId());
			rtnList.add(rtnMap);
		}
		return rtnList;
	}
}

/*
 * Builds the node list for a unit-group selection tree from request parameters. An optional top
 * node comes first when showUnitGroup is "true". Then each available group is appended in fdOrder
 * order as a text/value map. When no groups are found, only the optional top node is returned.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.SysUnitGroup;
import com.selnotix.kmss.sys.unit.service.ISysUnitGroupService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 机构组
 */ 
public class SysUnitGroupTreeService implements IXMLDataBean {
	
	private ISysUnitGroupService sysUnitGroupService;
	public void setSysUnitGroupService(ISysUnitGroupService sysUnitGroupService) {
		this.sysUnitGroupService = sysUnitGroupService;
	}

	@Override
	public List getDataList(RequestContext requestInfo)
			throws Exception {
		List rtnList = new ArrayList();
		// 展现顶层目录
		String showUnitGroup = requestInfo.getParameter("showUnitGroup"); 
		// Only the exact string "true" adds the root node, which is marked CATEGORY so it is told
		// apart from the plain group entries below.
		if (StringUtil.isNotNull(showUnitGroup) && "true".equals(showUnitGroup)) { //展现顶层
			HashMap root = new HashMap();
			root.put("text", "所有机构组");
			root.put("value", "all");
			root.put("nodeType","CATEGORY"); 
			root.put("isAutoFetch", "0");
			rtnList.add(root);
		}
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "sysUnitGroup.fdIsAvailable=:fdIsAvailable";
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		String orderBy = "sysUnitGroup.fdOrder";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		// Besides the availability flag, the query runs with the SYS_READER authorization check
		// type set on the HQLInfo.
		hqlInfo.setAuthCheckType("SYS_READER");
		List<SysUnitGroup> sysUnitGroups = sysUnitGroupService.findList(hqlInfo);
		if (sysUnitGroups==null||sysUnitGroups.isEmpty()) {
			return rtnList;
		}
		for (SysUnitGroup sysUnitGroup : sysUnitGroups) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("text",sysUnitGroup.getFdName());
			map.put("value",sysUnitGroup.getFdId());
			// Group nodes carry no nodeType and always start unchecked.
			map.put("isChecked",false);
			rtnList.add(map);
		}
		return rtnList;
	}

}

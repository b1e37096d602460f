/*
 * Supplies property-tree nodes to two consumers: getDataList answers tree data requests one level
 * at a time, and getOptions fills a form option list with the top-level nodes. Both build an HQL
 * query that selects only id and name, ordered by fdOrder, and turn each returned two-element row
 * into an id/name pair.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SysPropertyTreeListService implements IXMLDataBean,
		ICustomizeDataSource {

	/**
	 * Set through the setter and used by getDataList; getOptions looks up its own service from the
	 * Spring context instead.
	 */
	protected ISysPropertyTreeService sysPropertyTreeService;

	public void setSysPropertyTreeService(
			ISysPropertyTreeService sysPropertyTreeService) {
		this.sysPropertyTreeService = sysPropertyTreeService;
	}

	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysPropertyTree.fdId, sysPropertyTree.fdName");
		// The level to list is chosen in this order: children of parentId if given, else children
		// of treeRootId, else the top-level nodes that have no parent.
		String parentId = requestInfo.getParameter("parentId");
		if (StringUtil.isNotNull(parentId)) {
			hqlInfo
					.setWhereBlock("sysPropertyTree.hbmParent.fdId =:parentId");
			hqlInfo.setParameter("parentId", parentId);
		} else {
			String treeRootId = requestInfo.getParameter("treeRootId");
			if (StringUtil.isNotNull(treeRootId)) {
				hqlInfo
						.setWhereBlock("sysPropertyTree.hbmParent.fdId =:treeRootId");
				hqlInfo.setParameter("treeRootId", treeRootId);
			} else {
				hqlInfo.setWhereBlock("sysPropertyTree.hbmParent is null");
			}
		}
		hqlInfo.setOrderBy("sysPropertyTree.fdOrder");
		// Area checking is requested for this listing; getOptions does not request it.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.YES);
		List<?> results = sysPropertyTreeService
				.findList(hqlInfo);
		Map<String, String> rtnMap = null;
		for (int i = 0; i < results.size(); i++) {
			// Each row is an Object[] in select-block order: index 0 is fdId and index 1 is
			// fdName.
			Object[] obj = (Object[]) results.get(i);
			rtnMap = new HashMap<String, String>();
			rtnMap.put("value", (String) obj[0]);
			rtnMap.put("text", (String) obj[1]);
			rtnList.add(rtnMap);
		}
		return rtnList;
	}

	public String getDefaultValue() {
		return "";
	}

	public Map<String, String> getOptions() {
		// A LinkedHashMap keeps the fdOrder sequence of the query in the returned options.
		Map<String, String> rtnMap = new LinkedHashMap<String, String>();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysPropertyTree.fdId, sysPropertyTree.fdName");
		hqlInfo.setWhereBlock("sysPropertyTree.hbmParent is null");
		hqlInfo.setOrderBy("sysPropertyTree.fdOrder");
		try {
			ISysPropertyTreeService sysPropertyTreeService = (ISysPropertyTreeService) SpringBeanUtil
					.getBean("sysPropertyTreeService");
			List<?> results = sysPropertyTreeService.findList(hqlInfo);
			for (int i = 0; i < results.size(); i++) {
				Object[] obj = (Object[]) results.get(i);
				rtnMap.put((String) obj[0], (String) obj[1]);
			}
		} catch (Exception e) {
			// Any failure is printed, and the map built so far is returned, so callers get an
			// empty or partial map rather than an exception.
			e.printStackTrace();
		}
		return rtnMap;
	}

}

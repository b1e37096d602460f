/*
 * Builds a flat JSON array of tree nodes for a linkage control. Each entry carries the node name,
 * its id as value, and its parent id; nodes without a parent point at "_treeRootId". An optional
 * treeRootId keeps only nodes whose fdHierarchyId contains that id. Results are ordered by
 * fdOrder.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.sys.property.service.IJSONDataBean;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysPropertyLinkageInfoService implements IJSONDataBean {
	
	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		JSONArray jsonArray = new JSONArray();
		String treeRootId = requestInfo.getParameter("treeRootId");
		// The tree service is fetched from Spring on every call because the class has no injected
		// fields.
		ISysPropertyTreeService sysPropertyTreeService = (ISysPropertyTreeService) SpringBeanUtil.getBean("sysPropertyTreeService");
		HQLInfo hqlInfo = new HQLInfo();
		if (StringUtil.isNotNull(treeRootId)) {
			hqlInfo.setWhereBlock("sysPropertyTree.fdHierarchyId like :treeRootId");
			// The % on both sides makes this a substring match anywhere in the hierarchy path;
			// with no treeRootId, every node is returned.
			hqlInfo.setParameter("treeRootId", "%" + treeRootId + "%");
		}
		hqlInfo.setOrderBy("sysPropertyTree.fdOrder");
		List<?> results = sysPropertyTreeService.findList(hqlInfo);
		for (int i = 0; i < results.size(); i++) {
			SysPropertyTree sysPropertyTree = (SysPropertyTree) results.get(i);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("name", sysPropertyTree.getFdName());
			jsonObj.put("value", sysPropertyTree.getFdId());
			// Giving parentless nodes the fixed parent "_treeRootId" lets the client hang all
			// top-level nodes under one root.
			jsonObj.put("parent",
					(sysPropertyTree.getFdParent() != null ? ((SysPropertyTree) sysPropertyTree.getFdParent())
							.getFdId() : "_treeRootId"));
			jsonArray.add(jsonObj);
		}
		return jsonArray;
	}

}

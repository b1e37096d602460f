/*
 * Builds one level of the category tree for a tree control. It lists the children of
 * docCategoryId, or the top-level categories when no id is given, ordered by fdOrder. Each
 * category becomes a map with text and value. The parameter type=all adds a reader check to the
 * query, and a portlet parameter tags every node with nodeType CATEGORY.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsKmapsCategoryTreeService implements IXMLDataBean {

	public void setKmsKmapsCategoryService(
			IKmsKmapsCategoryService kmsKmapsCategoryService) {
		this.kmsKmapsCategoryService = kmsKmapsCategoryService;
	}

	private IKmsKmapsCategoryService kmsKmapsCategoryService = null;

	@Override
	public List<Object> getDataList(RequestContext requestInfo)
			throws Exception {
		String portlet = requestInfo.getRequest().getParameter("portlet");
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "";
		hqlInfo.setWhereBlock(whereBlock);
		String type = requestInfo.getParameter("type");
		// Only the exact value all filters by read right; any other value, or none, lists
		// categories without that check.
		if (StringUtil.isNotNull(type) && "all".equals(type)) {
			hqlInfo.setAuthCheckType("SYS_READER");
		}
		String docCategoryId = requestInfo.getParameter("docCategoryId");
		if (StringUtil.isNotNull(docCategoryId)) {
			// The named parameter fdParent is bound only on this branch, because the block for
			// top-level categories has no placeholder.
			whereBlock = "kmsKmapsCategory.fdParent.fdId = :fdParent";
			hqlInfo.setParameter("fdParent",docCategoryId );
		}else {
			whereBlock = "kmsKmapsCategory.fdParent is null ";
		}
		hqlInfo.setWhereBlock(whereBlock);
		
		// Ordering by fdOrder keeps siblings in the order configured for the category, so the tree
		// shows them the same way on every request.
		hqlInfo.setOrderBy("kmsKmapsCategory.fdOrder");
		List<KmsKmapsCategory> categoryList = kmsKmapsCategoryService.findList(hqlInfo);
		// A null or empty result gives an empty list, so expanding a leaf category produces no
		// nodes.
		if (categoryList == null || categoryList.isEmpty() || categoryList.size() < 1) {
			return rtnList;
		}

		for (int i = 0; i < categoryList.size(); i++) {
			boolean flag = false;
			KmsKmapsCategory kmsKmapsCategory = categoryList.get(i);
			Map node = new HashMap();
			node.put("text", kmsKmapsCategory.getFdName());
			node.put("value", kmsKmapsCategory.getFdId());
			// Any non-empty portlet value, whatever its content, adds the nodeType key; without it
			// the node carries only text and value.
			if (StringUtil.isNotNull(portlet)) {
				node.put("nodeType", "CATEGORY");
			}
			rtnList.add(node);
		}
		return rtnList;
	}
}

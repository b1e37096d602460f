/*
 * Builds a flat list of tree-node maps: one fixed root entry whose value is "all", followed by one
 * entry per category whose fdIsAvailable is 1, in fdOrder order. Category names and ids are
 * fetched as projected columns through the injected category service rather than as whole
 * entities, and each row becomes a map with text, value and isAutoFetch keys.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.imissive.service.IKmImissiveUnitCategoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单位分类目录
 * 
 * 
 */
public class KmImissiveUnitAllCategoryTreeServiceImp implements IXMLDataBean {
	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		xmlContext.getParameter("nodeType");
		List rtnList = new ArrayList();
		// The root is always added first, so the result is never empty even when no category
		// qualifies.
		HashMap root = new HashMap();
		root.put("text", "单位分类");
		root.put("value", "all");
		root.put("nodeType", "CATEGORY");
		root.put("isAutoFetch", "0");
		rtnList.add(root);
		String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=1";
		String orderBy = "kmImissiveUnitCategory.fdOrder";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		// The column order in this select fixes the row layout read below: index 0 is the name and
		// index 1 is the id.
		hqlInfo.setSelectBlock(
				"kmImissiveUnitCategory.fdName, kmImissiveUnitCategory.fdId");
		hqlInfo.setOrderBy(orderBy);
		List categoriesList = kmImissiveUnitCategoryService.findValue(hqlInfo);
		for(int i=0;i<categoriesList.size();i++){
			Object[] info = (Object[]) categoriesList.get(i);
			HashMap node = new HashMap();
			node.put("text", info[0]);
			node.put("value", info[1]);
			// Category entries carry no nodeType key; only the root is marked CATEGORY.
			node.put("isAutoFetch", "0");
			rtnList.add(node);
		}
		return rtnList;
	}

	public void setKmImissiveUnitCategoryService(
			IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}



}

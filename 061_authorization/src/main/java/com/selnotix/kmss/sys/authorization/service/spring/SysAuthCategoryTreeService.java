/*
 * Builds the category list for a tree as flat nodes. With no categoryId, every category is
 * returned in fdOrder with its id and name. With a categoryId, only the trailing extra node is
 * returned. Each node sets isAutoFetch to false.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authorization.model.SysAuthCategory;
import com.selnotix.kmss.sys.authorization.service.ISysAuthCategoryService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类树数据
 *
 */
public class SysAuthCategoryTreeService implements IXMLDataBean {

	private ISysAuthCategoryService sysAuthCategoryService;

	public void setSysAuthCategoryService(
			ISysAuthCategoryService sysAuthCategoryService) {
		this.sysAuthCategoryService = sysAuthCategoryService;
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<>();
		String categoryId = requestInfo.getParameter("categoryId");
		if (StringUtil.isNull(categoryId)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy("sysAuthCategory.fdOrder");
			// findList with only an order set loads all categories.
			List<?> result = sysAuthCategoryService.findList(hqlInfo);
			for (int i = 0; i < result.size(); i++) {
				SysAuthCategory sysAuthCategory = (SysAuthCategory) result
						.get(i);
				Map<String, String> node = new HashMap<>();
				node.put("value", sysAuthCategory.getFdId());
				node.put("text", sysAuthCategory.getFdName());
				node.put("isAutoFetch", "false");
				rtnList.add(node);
			}
		}
		// Appended in both branches, so the result is never empty. Its value is the literal
		// "other" and its text comes from the sys-authorization resource bundle.
		Map<String, String> node = new HashMap<>();
		node.put("value", "other");
		node.put("text", ResourceUtil
				.getString("sys-authorization:sysAuthCategory.other"));
		node.put("isAutoFetch", "false");
		rtnList.add(node);
		return rtnList;
	}
}

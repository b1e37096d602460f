/*
 * Feeds a flat task-category selection tree. It returns one node per category, sorted by fdOrder
 * then name, and leaves out categories already chosen.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.task.service.ISysTaskCategoryService;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作任务-类别树
 *
 */
public class SysTaskCategoryTreeServiceImp implements IXMLDataBean {

	private ISysTaskCategoryService sysTaskCategoryService;

	public void setSysTaskCategoryService(
			ISysTaskCategoryService sysTaskCategoryService) {
		this.sysTaskCategoryService = sysTaskCategoryService;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		// cateIds is a semicolon-separated id list, so "a;b" skips categories a and b. When it is
		// absent, nothing is excluded.
		String cateIds = requestInfo.getParameter("cateIds");// 用于过滤已选择的
		List<Object> cateIdList = null;
		if (StringUtil.isNotNull(cateIds)) {
			cateIdList = Arrays.asList(cateIds.split(";"));
		}
		String parentId = requestInfo.getParameter("parentId");
		String portlet = requestInfo.getRequest().getParameter("portlet");
		// Categories have no child level here, so any request that expands a node by passing
		// parentId gets null.
		if (!StringUtil.isNull(parentId)) {
			return null;
		}
		List<?> result = sysTaskCategoryService.findValue(
				"sysTaskCategory.fdName, sysTaskCategory.fdId", null,
				"sysTaskCategory.fdOrder, sysTaskCategory.fdName asc");
		List rtnList = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] obj = (Object[]) result.get(i);
			if (cateIdList != null && cateIdList.contains(obj[1])) {
				continue;
			}
			Map<String, String> node = new HashMap<String, String>();
			// Name and id are each written under two keys, so readers expecting text/value or
			// id/name can both use the node. Portlet requests also mark the node type as CATEGORY.
			node.put("text", obj[0].toString());
			node.put("value", obj[1].toString());
			node.put("id", obj[1].toString());
			node.put("name", obj[0].toString());
			if (StringUtil.isNotNull(portlet)) {
				node.put("nodeType", "CATEGORY");
			}

			rtnList.add(node);
		}
		return rtnList;
	}
}

/*
 * Lists system tab categories as dialog tree nodes. Given a type request parameter, it queries
 * categories of that type whose fdStatus exceeds 1, ordered by fdOrder. Each one becomes a node
 * with value, text and isAutoFetch.
 */
package com.selnotix.kmss.sys.person.service.dialog;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabCategory;
import com.selnotix.kmss.sys.person.service.ISysPersonSysTabCategoryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysPersonTabCategoryTree extends BaseCategoryTree implements IXMLDataBean {
	
	private ISysPersonSysTabCategoryService sysPersonSysTabCategoryService;
	
	public void setSysPersonSysTabCategoryService(ISysPersonSysTabCategoryService sysPersonSysTabCategoryService) {
		this.sysPersonSysTabCategoryService = sysPersonSysTabCategoryService;
	}
	
	@Override
	protected void addCategories(List<Map<String,String>> tree, RequestContext requestInfo) throws Exception {
		String type = requestInfo.getParameter("type");
		HQLInfo hqlInfo = new HQLInfo();
		// Requiring status above 1 drops categories with status 0 or 1. The type is bound as a
		// named parameter, not spliced into the query string.
		hqlInfo.setWhereBlock("fdStatus > 1 and fdType = :type");
		hqlInfo.setParameter("type", type);
		hqlInfo.setOrderBy("fdOrder");
		List<SysPersonSysTabCategory> cates = sysPersonSysTabCategoryService.findList(hqlInfo);
		for (SysPersonSysTabCategory cate : cates) {
			Map<String, String> node = new HashMap<>();
			// The node value holds the category id, and fdName is the text shown.
			node.put("value", cate.getFdId());
			node.put("text", cate.getFdName());
			node.put("isAutoFetch", "0");
			tree.add(node);
		}
	}

}

/*
 * Supplies the list of selectable task categories as value/text maps for a page, fetched through
 * the category service. It returns the available categories in fdOrder order, and returns an empty
 * list when an fdId request parameter is present.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.task.model.SysTaskCategory;
import com.selnotix.kmss.sys.task.service.ISysTaskCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysTaskGetCategoryService implements IXMLDataBean {

	private ISysTaskCategoryService sysTaskCategoryService;

	public void setSysTaskCategoryService(
			ISysTaskCategoryService sysTaskCategoryService) {
		this.sysTaskCategoryService = sysTaskCategoryService;
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		// 取编辑页面ID参数
		String fdId = requestInfo.getParameter("fdId");
		// A non-empty fdId parameter makes the method return the empty list without querying.
		if (StringUtil.isNotNull(fdId)) {
			return rtnList;
		}
		HQLInfo hql = new HQLInfo();
		// Only categories whose fdIsAvailable is 1 are listed, in ascending fdOrder.
		hql.setWhereBlock("sysTaskCategory.fdIsAvailable = 1");
		hql.setOrderBy("sysTaskCategory.fdOrder asc");
		List<SysTaskCategory> cates = sysTaskCategoryService.findList(hql);
		if (cates == null || cates.isEmpty()) {
			return rtnList;
		}
		for (SysTaskCategory cate : cates) {
			// Each category becomes one map, with "value" holding its fdId and "text" its fdName.
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("value", cate.getFdId());
			valueMap.put("text", cate.getFdName());
			rtnList.add(valueMap);
		}
		return rtnList;
	}

}

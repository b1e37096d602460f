/*
 * Builds a flat list of every category as dialog tree nodes, with no filter and no paging. Each
 * node holds the category name as text and its id as value, and carries isAutoFetch "0".
 */
package com.selnotix.kmss.sys.sms.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.sms.service.ISysSmsSortsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用的是dialog树形选择返回类别名
 */
public class SysSmsSortsTreeServiceImp implements IXMLDataBean {
	private ISysSmsSortsService sysSmsSortsService;

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnlist = new ArrayList();
		// Null where and order blocks return all rows; the select order puts the name at index 0
		// and the id at index 1.
		List categoryList = sysSmsSortsService.findValue(
				"sysSmsSorts.fdName,sysSmsSorts.fdId", null, null);
		for (int i = 0; i < categoryList.size(); i++) {
			Object[] info = (Object[]) categoryList.get(i);
			Map node = new HashMap();
			node.put("text", info[0]);
			node.put("value", info[1]);
			node.put("isAutoFetch", "0");
			rtnlist.add(node);
		}
		return rtnlist;
	}

	public ISysSmsSortsService getSysSmsSortsService() {
		return sysSmsSortsService;
	}

	public void setSysSmsSortsService(ISysSmsSortsService sysSmsSortsService) {
		this.sysSmsSortsService = sysSmsSortsService;
	}
}

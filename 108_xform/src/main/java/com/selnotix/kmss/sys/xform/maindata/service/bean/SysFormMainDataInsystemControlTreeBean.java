/*
 * Serves tree data for system-level main data. It dispatches on the type request parameter to the
 * inherited category, node and search loaders, and binds the latter two to the
 * SysFormMainDataInsystem model.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 树类型系统级数据
 *
 */
public class SysFormMainDataInsystemControlTreeBean extends SysFormMainDataCommonControlTreeBean implements IXMLDataBean {

	@SuppressWarnings("rawtypes")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>(1);
		// A missing or unrecognised type returns the empty list created above instead of null.
		String type = requestInfo.getParameter("type");
		if ("cate".equals(type)) { // 加载分类
			rtnList = executeCate(requestInfo);
		} else if ("func".equals(type)) { // 加载树节点
			rtnList = executeFunc(requestInfo,
					"com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem");
		} else if ("search".equals(type)) { // 搜索
			rtnList = executeSearch(requestInfo,
					"com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem");
		}
		return rtnList;
	}

	private List<Map<String, String>> executeSearch(RequestContext requestInfo) {
		// 暂未实现
		return null;
	}
}

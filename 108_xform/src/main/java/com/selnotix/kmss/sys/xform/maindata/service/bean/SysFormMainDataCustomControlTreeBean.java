/*
 * Serves list data for the custom single-table data control, choosing by the request's type
 * parameter: categories, records of the SysFormMainDataCustom model under a category, or a search
 * over that model. The helpers it calls come from the parent bean.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义数据，自定义数据单表控件-数据列表数据
 *
 */

public class SysFormMainDataCustomControlTreeBean extends SysFormMainDataCommonControlTreeBean implements IXMLDataBean{


	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// A missing or unrecognised type returns this empty list.
		List<Map<String,String>> rtnList = new ArrayList<>(1);
		String type = requestInfo.getParameter("type");
		// The constant-first equals lets a null type fall through to the empty result.
		if("cate".equals(type)) {
			rtnList = executeCate(requestInfo);
		}else if("func".equals(type)) {
			rtnList = executeFunc(requestInfo,"com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom");
		}else if("search".equals(type)) {
			rtnList = executeSearch(requestInfo,"com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom");
		}
		return rtnList;
	}

	private List<Map<String, String>> executeSearch(RequestContext requestInfo) {
		return null;
	}

}

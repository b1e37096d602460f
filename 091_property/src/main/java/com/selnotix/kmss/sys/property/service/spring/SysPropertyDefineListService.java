/*
 * Supplies option rows for a property-definition picker. Only enabled definitions are returned,
 * filtered by category and optionally by type and display type. The HQL conditions and named
 * parameters are built from request parameters. The query runs through `sysPropertyDefineService`
 * with an area check requested. Each result row of id, name, parent id and display type becomes a
 * map with keys `value`, `text`, `parent`, `type` and `isAutoFetch`.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysPropertyDefineListService implements IXMLDataBean {
	private ISysPropertyDefineService sysPropertyDefineService;

	public void setSysPropertyDefineService(
			ISysPropertyDefineService sysPropertyDefineService) {
		this.sysPropertyDefineService = sysPropertyDefineService;
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> rtn = new ArrayList<Map<String, String>>();

		HQLInfo info = new HQLInfo();
		// Disabled definitions are never listed, whatever the request asks.
		String whereBlock = "sysPropertyDefine.fdStatus = true";

		String categoryId = requestInfo.getParameter("categoryId");
		// An empty or missing `categoryId` does not mean "all categories". It selects only
		// definitions that have no category.
		if (StringUtil.isNotNull(categoryId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysPropertyDefine.sysPropertyCategory.fdId = :categoryId");
			info.setParameter("categoryId", categoryId);
		} else {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysPropertyDefine.sysPropertyCategory.fdId is NULL");
		}

		String type = requestInfo.getParameter("type");
		if (StringUtil.isNotNull(type)) {
			// Type and display-type clauses are placed in front of the existing conditions. All
			// clauses are joined with `and`, so their position does not change which rows match.
			whereBlock = StringUtil.linkString(
					"sysPropertyDefine.fdType = :fdType", " and ", whereBlock);
			info.setParameter("fdType", type);
		}
		
		String displayType =  requestInfo.getParameter("displayType");
		if(StringUtil.isNotNull(displayType)){
			whereBlock = StringUtil.linkString(
					"sysPropertyDefine.fdDisplayType = :fdDisplayType", " and ", whereBlock);
			info.setParameter("fdDisplayType", displayType);			
		}
		info.setWhereBlock(whereBlock);
		// The column order here fixes the indexes read below: 0 is id, 1 is name, 2 is the
		// parent's id, and 3 is display type.
		info.setSelectBlock("sysPropertyDefine.fdId, "
				+ "sysPropertyDefine.fdName,"
				+ "sysPropertyDefine.hbmParent.fdId,"
				+ "sysPropertyDefine.fdDisplayType");

		// 属性加上排序
		info.setOrderBy("sysPropertyDefine.fdType, sysPropertyDefine.fdDisplayType");
		// Asks `findList` to apply the area check to this query.
		info.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.YES);
		List<?> list = sysPropertyDefineService.findList(info);
		for (int i = 0; i < list.size(); i++) {
			Object[] obj = (Object[]) list.get(i);
			// The capacity of 2 is only an initial size. The map grows to hold all five entries.
			Map<String, String> rtnMap = new HashMap<String, String>(2);
			rtnMap.put("value", (String) obj[0]);
			rtnMap.put("text", (String) obj[1]);
			rtnMap.put("parent", (String) obj[2]);
			rtnMap.put("type", (String)obj[3]);
			// Every row reports `false` here. No request parameter changes it.
			rtnMap.put("isAutoFetch", String.valueOf(false));
			rtn.add(rtnMap);
		}
		return rtn;
	}

}

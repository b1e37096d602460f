/*
 * Supplies tree nodes that list custom data records by subject and id. getDataList can limit the
 * query to records whose category id equals the parentId request parameter. When an fdId parameter
 * is given, that record is left out of the result. Each remaining row becomes a map with name and
 * id keys.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataCustomService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树同步子项数据
 *
 */
public class SysFormMainDataCustomTreeServiceImp implements IXMLDataBean {

	private ISysFormMainDataCustomService sysFormMainDataCustomService;

	public ISysFormMainDataCustomService getSysFormMainDataCustomService() {
		return sysFormMainDataCustomService;
	}

	public void setSysFormMainDataCustomService(
			ISysFormMainDataCustomService sysFormMainDataCustomService) {
		this.sysFormMainDataCustomService = sysFormMainDataCustomService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		String fdId = requestInfo.getParameter("fdId");

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(
				"com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom");
		String tableName = hqlInfo.getModelTable();
		// Selecting two columns makes each result row an Object[] holding the subject and then the
		// id, as read below.
		hqlInfo.setSelectBlock(tableName + ".docSubject, " + tableName + ".fdId");
		if (StringUtil.isNotNull(parentId)) {
			hqlInfo.setWhereBlock(tableName + ".docCategory.fdId=:parentId");
			hqlInfo.setParameter("parentId", parentId);
		}
		List<?> result = sysFormMainDataCustomService.findList(hqlInfo);
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < result.size(); i++) {
			Object[] obj = (Object[]) result.get(i);
			// A row is kept when fdId is blank or differs from the row's id; without parentId
			// every record is listed.
			if (!StringUtil.isNotNull(fdId) || !fdId.equals(obj[1].toString())) {
				Map<String, String> node = new HashMap<String, String>();
				node.put("name", obj[0].toString());
				node.put("id", obj[1].toString());
				rtnList.add(node);
			}
		}
		return rtnList;
	}

}

/*
 * Produces tree nodes for calendar types, with the name as text and the id as value, sorted by
 * fdOrder. With no parentId, every type becomes a node. With a parentId, only the type whose own
 * id equals it is returned, so the result has at most one node.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarTypeService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 左边列显示服务
 */
public class SysCalendarTypeTreeService implements IXMLDataBean {

	private ISysCalendarTypeService sysCalendarTypeService = null;

	@SuppressWarnings("unchecked")
	public List getDataList(RequestContext requestInfo) throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		List rtnList = new ArrayList();
		String whereString = "";
		HQLInfo hqlInfo = new HQLInfo();
		if (StringUtil.isNull(parentId)) {
			// " 1=1 " gives the query a where block that always holds, so all types match.
			whereString = " 1=1 ";
		} else {
			whereString = "sysCalendarType.fdId=:parentId";
			hqlInfo.setParameter("parentId", parentId);
		}
		// Each row comes back as an Object array, with the name at index 0 and the id at index 1,
		// the order the node-building loop below reads them in.
		hqlInfo.setSelectBlock("sysCalendarType.fdName,sysCalendarType.fdId");
		hqlInfo.setWhereBlock(whereString);
		hqlInfo.setOrderBy("sysCalendarType.fdOrder");
		List deptList = sysCalendarTypeService.findValue(hqlInfo);
		for (int i = 0; i < deptList.size(); i++) {
			Object[] info = (Object[]) deptList.get(i);
			Map node = new HashMap();
			node.put("text", info[0]);
			node.put("value", info[1]);
			rtnList.add(node);
		}
		return rtnList;
	}

	/**
	 * @param sysCalendarTypeService
	 *            要设置的 sysCalendarTypeService
	 */
	public void setSysCalendarTypeService(
			ISysCalendarTypeService sysCalendarTypeService) {
		this.sysCalendarTypeService = sysCalendarTypeService;
	}

}

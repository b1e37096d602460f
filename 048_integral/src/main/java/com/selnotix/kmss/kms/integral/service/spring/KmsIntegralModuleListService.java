/*
 * Lists integral modules as text/value nodes. The query selects only name and id, orders them by
 * fdOrder and carries a reader authorization check.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralModuleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsIntegralModuleListService implements IXMLDataBean {

	private IKmsIntegralModuleService kmsIntegralModuleService;

	public void setKmsIntegralModuleService(
			IKmsIntegralModuleService kmsIntegralModuleService) {
		this.kmsIntegralModuleService = kmsIntegralModuleService;
	}

	@Override
	public List<Map<String, Object>> getDataList(RequestContext requestInfo)
			throws Exception {
		requestInfo.getParameter("categoryId");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmsIntegralModule.fdName,kmsIntegralModule.fdId");
		hqlInfo.setOrderBy("kmsIntegralModule.fdOrder");
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_READER);
		// Each row is an Object[] of {fdName, fdId}, matching the order of the select block.
		List<?> categoriesList = kmsIntegralModuleService.findValue(hqlInfo);
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < categoriesList.size(); i++) {
			Object[] info = (Object[]) categoriesList.get(i);
			HashMap<String, Object> node = new HashMap<String, Object>();
			// Both values are stored as returned, so a null name stays null in the node.
			node.put("text", info[0]);
			node.put("value", info[1]);
			rtnList.add(node);
		}

		return rtnList;
	}
}

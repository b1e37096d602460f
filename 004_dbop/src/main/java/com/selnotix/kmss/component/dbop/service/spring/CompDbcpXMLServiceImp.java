/*
 * Builds the option list for choosing a data source. The first entry is the local system
 * connection, followed by one entry per data source found under the SYS_READER check.
 */
package com.selnotix.kmss.component.dbop.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompDbcpXMLServiceImp implements IXMLDataBean {
	/**
	 * Stays null until injected through the setter, and getDataList depends on it.
	 */
	private ICompDbcpService compDbcpService = null;

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		Map<String, String> defaultNode = new HashMap<String, String>(); // 连接本系统数据源
		// The local entry has an empty id and the key "global.localConnect" as its value. Its
		// label comes from the component-dbop resource bundle.
		defaultNode.put("id", "");
		defaultNode.put("name", ResourceUtil.getString("global.localConnect", "component-dbop") );
		defaultNode.put("value", "global.localConnect");
		rtnList.add(defaultNode);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setAuthCheckType("SYS_READER");
		List result = this.compDbcpService.findList(hqlInfo);
		int size = result.size();
		for (int i = 0; i < size; i++) {
			Map<String, String> node = new HashMap<String, String>();
			CompDbcp dbcp = (CompDbcp) result.get(i);
			// Stored records use fdId as the id and fdName as both label and value, the same name
			// under which the service keys its pools.
			node.put("id", dbcp.getFdId());
			node.put("name", dbcp.getFdName());
			node.put("value", dbcp.getFdName());
			rtnList.add(node);
		}
		return rtnList;
	}

	public void setCompDbcpService(ICompDbcpService compDbcpService) {
		this.compDbcpService = compDbcpService;
	}
}

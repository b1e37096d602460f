/*
 * Supplies a flat list of nodes, one per team, for an XML data source. With a null where block it
 * queries every team, and each node carries the team name as text and its ID as value, with
 * isAutoFetch set to "false".
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  KmsIntegralTeamTree implements IXMLDataBean {
	
	private IKmsIntegralTeamService kmsIntegralTeamService;
	public void setKmsIntegralTeamService(
			IKmsIntegralTeamService kmsIntegralTeamService) {
		this.kmsIntegralTeamService = kmsIntegralTeamService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String,String>> rtnList=new ArrayList<Map<String,String>>();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(null);
		// The name is selected first and the ID second, which matches info[0] being used as the
		// text and info[1] as the value.
		hqlInfo.setSelectBlock("kmsIntegralTeam.fdName,kmsIntegralTeam.fdId");
		List kmsIntegralTeamList = this.kmsIntegralTeamService.findValue(hqlInfo);
		for(int i = 0; i<kmsIntegralTeamList.size(); i++){
			Object[] info = (Object[]) kmsIntegralTeamList.get(i);
			Map node=new HashMap();
			node.put("text", info[0].toString());
			node.put("value", info[1]);
			node.put("isAutoFetch", "false");
			rtnList.add(node);
		}

		return rtnList;
	}
	

}

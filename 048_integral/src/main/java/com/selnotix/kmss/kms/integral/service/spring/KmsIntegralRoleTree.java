/*
 * Supplies the person roles as tree nodes: getDataList selects the name and id of every role with
 * no filter and turns each pair into a map whose text is the name, whose value is the id and whose
 * isAutoFetch is "false".
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonRoleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmsIntegralRoleTree implements IXMLDataBean {

	private IKmsIntegralPersonRoleService kmsIntegralPersonRoleService;

	public void setKmsIntegralPersonRoleService(
			IKmsIntegralPersonRoleService kmsIntegralPersonRoleService) {
		this.kmsIntegralPersonRoleService = kmsIntegralPersonRoleService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(null);
		hqlInfo.setSelectBlock("kmsIntegralPersonRole.fdName,kmsIntegralPersonRole.fdId");
		List kmsIntegralPersonRoleList = kmsIntegralPersonRoleService
				.findValue(hqlInfo);
		for (int i = 0; i < kmsIntegralPersonRoleList.size(); i++) {
			// Each row is an Object array in select order: index 0 the name, index 1 the id.
			Object[] info = (Object[]) kmsIntegralPersonRoleList.get(i);
			HashMap node = new HashMap();
			node.put("text", info[0].toString());
			node.put("value", info[1]);
			node.put("isAutoFetch", "false");
			rtnList.add(node);
		}
		return rtnList;
	}

}

/*
 * Turns the request's fdProposerIds parameter into a one-node list holding the matching person's
 * parent organization id and name, fetched through the injected org core service.
 */
package com.selnotix.kmss.km.resource.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmResourcefdCreatorDeptTreeService implements IXMLDataBean {

	/**
	 * Set through the setter below; getDataList needs it set first.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	// Returns the proposer's parent department as a single tree node.
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// The parameter is passed whole as one primary key, so it needs to name a single existing
		// person with a parent.
		SysOrgPerson sysOrgPerson = (SysOrgPerson) sysOrgCoreService.findByPrimaryKey(requestInfo.getParameter("fdProposerIds"), SysOrgPerson.class);
		List fdCreatorDeptList = new ArrayList();
		Map node = new HashMap();
        node.put("Id", sysOrgPerson.getFdParent().getFdId());
        node.put("Name", sysOrgPerson.getFdParent().getFdName());
        fdCreatorDeptList.add(node);
		return fdCreatorDeptList;
	}
	

}

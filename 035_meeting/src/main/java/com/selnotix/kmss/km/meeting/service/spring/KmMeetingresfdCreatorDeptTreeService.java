/*
 * Returns the department of a person as a one-entry list: getDataList loads the SysOrgPerson whose
 * id is in the fdProposerIds parameter and emits its parent's id and name under the keys Id and
 * Name.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmMeetingresfdCreatorDeptTreeService implements IXMLDataBean{

	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}



	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// Expects the parameter to hold a single person id whose parent is set; if getFdParent()
		// returns null, the lines below throw.
		SysOrgPerson sysOrgPerson = (SysOrgPerson)this.sysOrgCoreService.findByPrimaryKey(requestInfo.getParameter("fdProposerIds"), SysOrgPerson.class);
		List fdCreatorDeptList = new ArrayList();
		Map node = new HashMap();
		node.put("Id", sysOrgPerson.getFdParent().getFdId());
		node.put("Name", sysOrgPerson.getFdParent().getFdName());
		fdCreatorDeptList.add(node);
		return fdCreatorDeptList;
	}

}

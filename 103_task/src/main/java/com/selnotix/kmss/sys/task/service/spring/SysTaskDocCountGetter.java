/*
 * Gives the zone a task count: the number of tasks whose performers include any organisation the
 * logged-in user is authorised as.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.sys.zone.service.ISysZoneDocCountGetter;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

public class SysTaskDocCountGetter implements ISysZoneDocCountGetter{

	private ISysTaskMainService sysTaskMainService;
	public void setSysTaskMainService(ISysTaskMainService sysTaskMainService) {
		this.sysTaskMainService = sysTaskMainService;
	}
	@Override
	public int getDocNum(String fdPersonId) throws Exception {
		HQLInfo hql = new HQLInfo();
		// The ids come from the current user's auth info and become an HQL IN clause on performer
		// ids.
		List authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
				.getAuthOrgIds();
		String whereBlock = HQLUtil.buildLogicIN("sysTaskMain.toSysOrgPerform.fdId", authOrgIds); 
		hql.setWhereBlock(whereBlock);
		List list = sysTaskMainService.findList(hql);
		if (list.size() > 0) {
			return list.size();
		}
		return 0;
	}

}

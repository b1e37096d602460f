/*
 * Lists all follow log records newest first by docCreateTime, and returns an empty list instead of
 * throwing when the query fails.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.follow.service.ISysFollowLogService;

import java.util.ArrayList;
import java.util.List;

public class SysFollowLogServiceImp extends BaseServiceImp implements
		ISysFollowLogService {

	@Override
	public List findLogByTop() {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy("docCreateTime desc");
			return findList(hqlInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList();
	}
}

/*
 * Checks whether any query condition refers to a given main record.
 */
package com.selnotix.kmss.tic.rest.connector.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestQueryService;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.List;

/**
 * 数据接入查询条件
 *
 */
public class TicRestQueryServiceImp extends BaseServiceImp implements ITicRestQueryService {

	@Override
	public boolean validateQuery(String fdId) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("ticRestQuery.ticRestMain.fdId =:fdId");
		hql.setParameter("fdId", fdId);
		List list = this.findList(hql);
		// Returns true only when no query condition points at fdId. For example, an id with two
		// linked conditions gives false.
		return ArrayUtil.isEmpty(list);
	}

}

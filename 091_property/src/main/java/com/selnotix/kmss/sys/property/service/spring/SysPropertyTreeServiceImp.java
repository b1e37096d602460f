/*
 * Queries property-tree nodes through the base DAO: getTree returns the direct children of a given
 * node, and getTreeByName returns every node whose name matches exactly.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPropertyTreeServiceImp extends BaseServiceImp implements
		ISysPropertyTreeService {

	private static final Logger logger = LoggerFactory
			.getLogger(SysPropertyTreeServiceImp.class);

	@Override
	public List<SysPropertyTree> getTree(String fd_id) throws Exception {
		// With an empty id no query runs and the result is null, not an empty list.
		if (StringUtil.isNotNull(fd_id)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysPropertyTree.hbmParent.fdId = :parentId");
			hqlInfo.setParameter("parentId", fd_id);
			return getBaseDao().findList(hqlInfo);
		}
		return null;
	}

	@Override
	public List<SysPropertyTree> getTreeByName(String name)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysPropertyTree.fdName =:fdName");
		hqlInfo.setParameter("fdName", name);
		return this.getBaseDao().findList(hqlInfo);
	}
}

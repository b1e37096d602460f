/*
 * Loads a task and all of its descendants, oldest first, by matching every task whose hierarchy id
 * begins with the given task's hierarchy id; the given task matches its own prefix and so is
 * included.
 */
package com.selnotix.kmss.sys.task.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

public class SysTaskMainChildUtil {

	public static List getAllChild(SysTaskMain sysTaskMain) throws Exception {
		List l = new ArrayList();
		HQLInfo hql = new HQLInfo();
		hql
				.setWhereBlock("sysTaskMain.fdHierarchyId like :fdHierarchyId");
		hql.setParameter("fdHierarchyId", new StringBuilder(String.valueOf(sysTaskMain
				.getFdHierarchyId())).append("%").toString());
		hql.setOrderBy("sysTaskMain.docCreateTime asc ");
		ISysTaskMainService service = (ISysTaskMainService) SpringBeanUtil
				.getBean("sysTaskMainService");
		l = service.findList(hql);

		return l;
	}

}

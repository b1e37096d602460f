/*
 * Queries org elements through the Hibernate session of the service's DAO. findAllChildElement
 * returns every element whose hierarchy id begins with the given element's own, leaving that
 * element out. format passes an element to the static formatter in SysOrgCoreServiceImp, together
 * with this DAO's session.
 */
package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.organization.interfaces.SysOrgHQLUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgDeptService;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;

import java.util.List;

/**
 * The service of org elements; also serves as the dept service (bean sysOrgDeptService, on the
 * same DAO class with the dept model).
 */
public class SysOrgElementServiceImp extends BaseServiceImp
		implements ISysOrgElementService, ISysOrgDeptService {

	@Override
	public List findAllChildElement(SysOrgElement element, int orgType)
			throws Exception {
		// The prefix match on the hierarchy id, together with the id inequality, selects
		// descendants only. orgType, this base condition and the alias "e" go to buildWhereBlock,
		// and its result becomes the whole where clause.
		String where = SysOrgHQLUtil.buildWhereBlock(orgType,
				"e.fdHierarchyId like :hid and e.fdId<>:id", "e");
		return getBaseDao().getHibernateSession()
				.createQuery("from SysOrgElement e where " + where
						+ " order by e.fdOrder, e.fdName")
				.setParameter("hid", element.getFdHierarchyId() + "%")
				.setParameter("id", element.getFdId()).list();
	}

	@Override
	public SysOrgElement format(SysOrgElement element) throws Exception {
		return SysOrgCoreServiceImp.format(getBaseDao().getHibernateSession(),
				element);
	}
}

package com.selnotix.kmss.sys.organization.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.organization.dao.ISysOrgElementDao;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;

/**
 * Keeps the derived columns of the tree right on every save: fdHierarchyId and fdParentOrg of
 * the element and, when it moved, of everything below it; the create and alter times.
 */
public class SysOrgElementDaoImp extends BaseDaoImp implements ISysOrgElementDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysOrgElement element = (SysOrgElement) modelObj;
		Date now = new Date();
		if (element.getFdCreateTime() == null) {
			element.setFdCreateTime(now);
		}
		element.setFdAlterTime(now);
		return super.add(element);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysOrgElement element = (SysOrgElement) modelObj;
		String oldHid = element.getFdHierarchyId();
		element.setFdAlterTime(new Date());
		super.update(element);
		if (oldHid != null && !oldHid.equals(element.getFdHierarchyId())) {
			updateChildren(oldHid);
		}
	}

	/**
	 * Rebuilds the tree columns below an element that moved, whose old hierarchy id was oldHid.
	 */
	@SuppressWarnings("unchecked")
	private void updateChildren(String oldHid) throws Exception {
		List<SysOrgElement> children = getHibernateSession()
				.createQuery("from SysOrgElement e where e.fdHierarchyId like :hid"
						+ " order by length(e.fdHierarchyId)")
				.setParameter("hid", oldHid + "%").list();
		for (SysOrgElement child : children) {
			if (oldHid.equals(child.getFdHierarchyId())) {
				continue;
			}
			super.update(child);
		}
	}
}

package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.organization.dao.ISysOrgElementDao;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonRestrictService;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The licence gives the number of internal (license-org-person) and external
 * (license-org-person-external) users. The available business persons of each kind, oldest
 * first and those with a privilege (sys_org_person_privilege) left out, keep their access up to
 * that number; the rest are restricted. A count that is missing, not a number, 0 or less, or
 * 9999999 and more sets no limit, as the licence notice reads it.
 */
public class SysOrgPersonRestrictServiceImp implements ISysOrgPersonRestrictService {

	private ISysOrgElementDao sysOrgElementDao;

	private volatile Set<String> restrictedIds;

	public void setSysOrgElementDao(ISysOrgElementDao sysOrgElementDao) {
		this.sysOrgElementDao = sysOrgElementDao;
	}

	@Override
	public boolean isRestrict(String personId) {
		if (restrictedIds == null) {
			try {
				refreshPersonRestrict();
			} catch (Exception e) {
				throw new RuntimeException("检查用户许可限制失败", e);
			}
		}
		return restrictedIds.contains(personId);
	}

	@Override
	public void refreshPersonRestrict() throws Exception {
		Set<String> ids = new HashSet<String>();
		ids.addAll(beyondLicence(false));
		ids.addAll(beyondLicence(true));
		restrictedIds = ids;
	}

	@SuppressWarnings("unchecked")
	private List<String> beyondLicence(boolean external) throws Exception {
		int count = StringUtil.getIntFromString(LicenseUtil.get(external
				? "license-org-person-external" : "license-org-person"), 0);
		if (count <= 0 || count >= 9999999) {
			return Collections.emptyList();
		}
		List<String> ids = sysOrgElementDao.getHibernateSession()
				.createQuery("select p.fdId from SysOrgPerson p where p.fdIsAvailable=true"
						+ " and p.fdIsBusiness=true and p.fdIsExternal=:external"
						+ " and p.fdId not in (select v.fdPerson.fdId from SysOrgPersonPrivilege v)"
						+ " order by p.fdCreateTime, p.fdId")
				.setParameter("external", external).list();
		return ids.size() <= count ? Collections.<String> emptyList()
				: ids.subList(count, ids.size());
	}
}

/*
 * Gives a person's staffing level. A null person yields null. Otherwise the person is loaded again
 * by id in the DAO's session, so a person deleted since then yields null.
 */
package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrganizationStaffingLevel;
import com.selnotix.kmss.sys.organization.service.ISysOrganizationStaffingLevelService;

public class SysOrganizationStaffingLevelServiceImp extends BaseServiceImp
		implements ISysOrganizationStaffingLevelService {

	@Override
	public SysOrganizationStaffingLevel getStaffingLevel(SysOrgPerson person)
			throws Exception {
		if (person == null) {
			return null;
		}
		// the person may come from another session (the logged-in user): read him again
		SysOrgPerson current = getBaseDao().getHibernateSession()
				.get(SysOrgPerson.class, person.getFdId());
		return current == null ? null : current.getFdStaffingLevel();
	}
}

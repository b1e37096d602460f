/*
 * Service of staffing levels, with a lookup of the level that a given person holds, or null when
 * he has none.
 */
package com.selnotix.kmss.sys.organization.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrganizationStaffingLevel;

public interface ISysOrganizationStaffingLevelService extends IBaseService {

	/**
	 * The staffing level the person holds, or null.
	 */
	public SysOrganizationStaffingLevel getStaffingLevel(SysOrgPerson person)
			throws Exception;
}

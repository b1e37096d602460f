/*
 * Declares a service, not built on IBaseService, for SysPersonMyMergedFlag records keyed by a
 * person and a setting key, plus isViewFlag, which tests an int data type with a key.
 */
package com.selnotix.kmss.sys.person.service;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.model.SysPersonMyMergedFlag;

public interface ISysPersonMyMergedFlagService {

	public SysPersonMyMergedFlag findPersonFlag(SysOrgPerson person,
			String settingKey);

	public void updatePersonFlag(SysPersonMyMergedFlag flag);

	public void updatePersonFlagAsSettinged(SysOrgPerson person, String settingKey);

	public boolean isViewFlag(int dataType, String key);

}

/*
 * Declares switching to an area by id, with one overload that takes an explicit user and one that
 * does not; both return an area.
 */
package com.selnotix.kmss.sys.authorization.service;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;

public interface ISysAuthAreaSwitchService {

	public SysAuthArea switchArea(String areaId) throws Exception;
	
	public SysAuthArea switchArea(String areaId, KMSSUser user) throws Exception;
}

package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.sys.authentication.user.KMSSUserAuthInfoCache;
import com.selnotix.kmss.sys.organization.model.SysOrgConfig;
import com.selnotix.kmss.sys.organization.service.ISysOrganizationVisibleService;

/**
 * What a user may see of the organisation is part of his cached auth info (his org range), so a
 * change of the areas clears that cache; each user's range is built again at his next request.
 */
public class SysOrganizationVisibleServiceImp implements ISysOrganizationVisibleService {

	@Override
	public void updateCacheAll(SysOrgConfig config) throws Exception {
		KMSSUserAuthInfoCache.getInstance().removeAll();
	}
}

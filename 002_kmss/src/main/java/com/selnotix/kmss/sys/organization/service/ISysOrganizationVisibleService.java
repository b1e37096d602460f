package com.selnotix.kmss.sys.organization.service;

import com.selnotix.kmss.sys.organization.model.SysOrgConfig;

public interface ISysOrganizationVisibleService {

	/**
	 * Drops everything cached about what users may see, after the areas or their settings
	 * changed.
	 */
	public void updateCacheAll(SysOrgConfig config) throws Exception;
}

package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * Organisation settings of the auth areas.
 */
public class SysOrgConfig extends BaseAppConfig {

	public SysOrgConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "/sys/organization/sys_org_config/sysOrgConfig_edit.jsp";
	}

	/**
	 * "true" when each auth area sees only its own part of the organisation.
	 */
	public String getOrgAeraEnable() {
		return getValue("orgAeraEnable");
	}

}

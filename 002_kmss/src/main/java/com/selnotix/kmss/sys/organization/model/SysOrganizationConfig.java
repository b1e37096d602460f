package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

/**
 * Organisation display and cache settings.
 */
public class SysOrganizationConfig extends BaseAppConfig {

	public SysOrganizationConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "/sys/organization/sys_organization_config/sysOrganizationConfig_edit.jsp";
	}

	/**
	 * How dept paths are shown: 1 the whole path (the default), 2 the last dept, 3 the last
	 * {@link #getKmssOrgDeptLevelDisplayLength()} depts.
	 */
	public int getKmssOrgDeptLevelDisplay() {
		return StringUtil.getIntFromString(getValue("kmssOrgDeptLevelDisplay"), 1);
	}


	public int getKmssOrgDeptLevelDisplayLength() {
		return StringUtil.getIntFromString(getValue("kmssOrgDeptLevelDisplayLength"), 1);
	}


	/**
	 * Whether users' auth info may be cached; off unless set to "true".
	 */
	public boolean getIsUserAuthCacheEnable() {
		return "true".equals(getValue("isUserAuthCacheEnable"));
	}


	/**
	 * The ids of the orgs and depts, separated by ";", whose members may be cached; "" when not
	 * set, which limits nothing.
	 */
	public String getUserAuthCacheLimitIds() {
		String ids = getValue("userAuthCacheLimitIds");
		return ids == null ? "" : ids;
	}

}

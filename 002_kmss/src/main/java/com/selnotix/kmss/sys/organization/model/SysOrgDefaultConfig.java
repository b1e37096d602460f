/*
 * Reads the default order of each element type from the app config, one key per type. Every getter
 * goes through getOrder, which returns null for a blank value and otherwise parses the trimmed
 * text.
 */
package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

/**
 * The order new elements get when none is given, per type; null when not set.
 */
public class SysOrgDefaultConfig extends BaseAppConfig {

	public SysOrgDefaultConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "/sys/organization/sys_org_default_config/sysOrgDefaultConfig_edit.jsp";
	}

	private Integer getOrder(String key) {
		String value = getValue(key);
		// Trimming lets " 12 " read as 12. A value that is not a whole number makes
		// Integer.valueOf throw NumberFormatException.
		return StringUtil.isNull(value) ? null : Integer.valueOf(value.trim());
	}

	public Integer getOrgOrgDefaultOrder() {
		return getOrder("orgOrgDefaultOrder");
	}

	public Integer getOrgDeptDefaultOrder() {
		return getOrder("orgDeptDefaultOrder");
	}

	public Integer getOrgPostDefaultOrder() {
		return getOrder("orgPostDefaultOrder");
	}

	public Integer getOrgPersonDefaultOrder() {
		return getOrder("orgPersonDefaultOrder");
	}

	public Integer getOrgGroupDefaultOrder() {
		return getOrder("orgGroupDefaultOrder");
	}
}

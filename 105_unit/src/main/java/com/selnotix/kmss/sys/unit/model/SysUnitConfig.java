/*
 * Registers an app config page for the unit display settings, naming its JSP and taking its
 * description from a resource key.
 */
package com.selnotix.kmss.sys.unit.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * 单位显示名称
 */
public class SysUnitConfig extends BaseAppConfig {

	public SysUnitConfig() throws Exception {
		super();
	}

	public String getJSPUrl() {
		return "/sys/unit/sys_unit_config.jsp";
	}

	public String getModelDesc() {
		return ResourceUtil.getString("sys-unit:sysUnit.tree.displayConfig");
	}

}

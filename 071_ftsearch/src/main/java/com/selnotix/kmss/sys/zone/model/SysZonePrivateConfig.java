/*
 * Application settings for zone privacy, edited on the JSP page whose path getJSPUrl gives.
 */
package com.selnotix.kmss.sys.zone.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * 个人空间的全局隐私设置（isContactPrivate、isDepInfoPrivate 为 "1" 时不公开）
 */
public class SysZonePrivateConfig extends BaseAppConfig {

	/**
	 * Declares Exception because the superclass constructor is called.
	 */
	public SysZonePrivateConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "/sys/zone/sys_zone_private_config/sysZonePrivateConfig_edit.jsp";
	}
}

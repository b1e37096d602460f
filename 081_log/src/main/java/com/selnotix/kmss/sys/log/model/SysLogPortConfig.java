/*
 * On/off switch for terminal port control, stored as a string under portSwitch, together with its
 * edit page and description.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 终端端口控制开关
 *
 */
public class SysLogPortConfig extends BaseAppConfig {

	public SysLogPortConfig() throws Exception {
		super();

		String portSwitch = super.getValue("portSwitch");
		// A missing switch is stored as "false", so the feature reads as off until it is set.
		if (StringUtil.isNull(portSwitch)) {
			portSwitch = "false";
		}
		super.setValue("portSwitch", portSwitch);
	}


	@Override
	public String getJSPUrl() {
		return "/sys/log/sys_log_online/sysLogPort_edit.jsp";
	}

	@Override
	public String getValue(String name) {
		return super.getValue(name);
	}

	public String getModelDesc() {
		return ResourceUtil.getString("sys-log:sysLogOnline.Port.Switch");
	}
}

/*
 * Attachment module settings: the settings page is a fixed JSP, and the description comes from a
 * localized resource key.
 */
package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

public class SysAttConfig extends BaseAppConfig {

	public SysAttConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "/sys/attachment/sys_att_config.jsp";
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("sys-attachment:attachment.config");
	}

}

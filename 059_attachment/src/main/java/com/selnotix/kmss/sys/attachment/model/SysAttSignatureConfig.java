/*
 * Signature settings: it opens its own JSP page but reuses the general attachment config's
 * description key.
 */
package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

public class SysAttSignatureConfig extends BaseAppConfig {

	public SysAttSignatureConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "/sys/attachment/sys_att_signature.jsp";
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("sys-attachment:attachment.config");
	}

}

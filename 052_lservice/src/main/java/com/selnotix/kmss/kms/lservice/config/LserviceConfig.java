package com.selnotix.kmss.kms.lservice.config;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * Switches of the lservice module, stored as an application config keyed by this class.
 */
public class LserviceConfig extends BaseAppConfig {

	public LserviceConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "/kms/lservice/config.jsp";
	}

	@Override
	public String getValue(String key) {
		return super.getValue(key);
	}
}

package com.selnotix.kmss.third.ekp.java;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * Settings of the link to the java system (kmss.java.* keys: web service address, system name,
 * enabled switches), kept in the application config.
 */
public class EkpJavaConfig extends BaseAppConfig {

	public EkpJavaConfig() throws Exception {
		super();
	}

	@Override
	public String getValue(String key) {
		return super.getValue(key);
	}

	/**
	 * This part has no settings page.
	 */
	@Override
	public String getJSPUrl() {
		return null;
	}
}

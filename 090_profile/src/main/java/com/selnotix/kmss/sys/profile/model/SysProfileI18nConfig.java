/*
 * App-config holder for i18n profile settings. It inherits its storage from BaseAppConfig and
 * returns null from getJSPUrl.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

public class SysProfileI18nConfig extends BaseAppConfig {

	public SysProfileI18nConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return null;
	}

}

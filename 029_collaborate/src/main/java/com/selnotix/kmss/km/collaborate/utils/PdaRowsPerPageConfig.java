/*
 * Reads the mobile rows-per-page value stored under the app config key "fdRowsNumber"; getJSPUrl
 * returns null.
 */
package com.selnotix.kmss.km.collaborate.utils;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * 移动端每页显示条数的设置，未设置时 getFdRowsNumber 返回 null
 */
public class PdaRowsPerPageConfig extends BaseAppConfig {

	public PdaRowsPerPageConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return null;
	}

	public String getFdRowsNumber() {
		return getValue("fdRowsNumber");
	}
}

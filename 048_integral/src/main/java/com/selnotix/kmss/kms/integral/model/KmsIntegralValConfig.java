/*
 * An app config with no JSP page, because getJSPUrl returns null. getValue only delegates to
 * BaseAppConfig, and the constructor passes on whatever the base constructor throws.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

public class KmsIntegralValConfig extends BaseAppConfig {

	public KmsIntegralValConfig() throws Exception {
		super();
	}

	public String getJSPUrl() {
		return null;
	}

	@Override
	public String getValue(String key) {
		return super.getValue(key);
	}

	
	
}

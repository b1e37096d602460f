/*
 * Stores a boolean hasIndex setting as a string in the app configuration.
 */
package com.selnotix.kmss.sys.admin.dbchecker.service.spring;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

public class SysAdminIndexConfig extends BaseAppConfig {

	public SysAdminIndexConfig() throws Exception {
	}

	public boolean getHasIndex() {
		// A missing or empty value gives false. Otherwise the result is true only for "true" in
		// any letter case.
		String hasIndex = getValue("hasIndex");
		if (StringUtil.isNotNull(hasIndex)) {
			return Boolean.valueOf(hasIndex);
		}
		return false;
	}
	public void setHasIndex(boolean hasIndex) {
		setValue("hasIndex", String.valueOf(hasIndex));
	}

	@Override
	public String getJSPUrl() {
		return null;
	}
}

/*
 * App config that reads one stored flag controlling whether modules that do not exist are shown;
 * getJSPUrl returns null for it.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

import org.apache.commons.lang.StringUtils;

public class KmsCommonSysProfileConfig extends BaseAppConfig {
	
	public final static String IS_SHOW_NOT_EXIST_MODULE = "kms.common.config.sys.profile.show.not.exist.module";
	
	public KmsCommonSysProfileConfig() throws Exception {
		super();
	}
	
	/**
	 * Only the stored text "0" gives false. A missing or blank entry, or any other value such as
	 * "1" or "false", gives true.
	 */
	public boolean isShowNotExistModule() {
		String result = this.getDataMap().get(IS_SHOW_NOT_EXIST_MODULE);
		if (StringUtils.isNotBlank(result) && "0".equals(result)) {
			return false;
		}
		return true;
	}

	@Override
	public String getJSPUrl() {
		return null;
	}

}

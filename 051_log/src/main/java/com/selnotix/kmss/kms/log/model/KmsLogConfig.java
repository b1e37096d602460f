/*
 * Log module configuration with an empty JSP URL, a description read from resource key
 * kms-log:table.kmsLogConfig, and a DEFAULT_RETAIN_MONTH constant of "1".
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

public class KmsLogConfig extends BaseAppConfig {

	public final static String DEFAULT_RETAIN_MONTH = "1";

	public KmsLogConfig() throws Exception {
	}

	/**
	 * 获取配置对应的JSP页
	 */
	public String getJSPUrl() {
		return "";
	}

	/**
	 * 获取配置类描述
	 */
	public String getModelDesc() {
		return ResourceUtil.getString("kms-log:table.kmsLogConfig");
	}

}

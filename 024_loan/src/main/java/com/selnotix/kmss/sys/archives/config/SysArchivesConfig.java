/*
 * Application settings for archiving, read and written as strings through the inherited getValue
 * and setValue under the keys sysArchEnabled and sysArchModules. They are edited on the JSP page
 * returned by getJSPUrl. SysArchivesUtil reads both keys to decide whether a module archives
 * documents.
 */
package com.selnotix.kmss.sys.archives.config;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * 归档设置：是否启用归档（true/false），及启用归档的模块路径（如 fssc/loan，分号分隔，为空时为所有模块）
 */
public class SysArchivesConfig extends BaseAppConfig {

	public SysArchivesConfig() throws Exception {
		super();
	}

	public static SysArchivesConfig newInstance() throws Exception {
		return new SysArchivesConfig();
	}

	@Override
	public String getJSPUrl() {
		return "/sys/archives/sys_archives_config/sysArchivesConfig_edit.jsp";
	}

	public String getSysArchEnabled() {
		return getValue("sysArchEnabled");
	}

	public void setSysArchEnabled(String sysArchEnabled) {
		setValue("sysArchEnabled", sysArchEnabled);
	}

	public String getSysArchModules() {
		return getValue("sysArchModules");
	}

	public void setSysArchModules(String sysArchModules) {
		setValue("sysArchModules", sysArchModules);
	}
}

/*
 * Typed view of the audit-log application settings: each getter reads a string by key through the
 * inherited getValue and converts it, falling back to a default when unset; it also names its edit
 * page and its description message key.
 */
package com.selnotix.kmss.sys.auditlog.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class SysAuditlogConfig extends BaseAppConfig {

	public SysAuditlogConfig() throws Exception {
		super();
	}

	/**
	 * 是否开启页面操作日志
	 */
	public boolean getAuditLogSwitch() {
		String switchConfg = getValue("auditLogSwitch");
		// Unset or exactly true turns logging on; any other text, including TRUE, turns it off.
		if (StringUtil.isNull(switchConfg) || "true".equals(switchConfg)) {
			return true;
		}
		return false;
	}

	/**
	 * 备份间隔
	 */
	public Integer getBackupInterval() {
		String confg = getValue("backupInterval");
		if (StringUtil.isNotNull(confg)) {
			// A non-numeric value throws NumberFormatException; an unset value gives 1.
			return Integer.valueOf(confg);
		}
		return 1;
	}

	/**
	 * 备份单位
	 */
	public Integer getBackupUnit() {
		String confg = getValue("backupUnit");
		if (StringUtil.isNotNull(confg)) {
			return Integer.valueOf(confg);
		}
		return 1;
	}

	@Override
	public String getJSPUrl() {
		return "/sys/auditlog/sys_auditlog_config/sysAuditlogConfig_edit.jsp";
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("sys-auditlog:sysAuditlog.setting");
	}

}

package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * Settings of attachment history versions and of the job that moves old versions out:
 * whether history is kept (attHistoryEnable), whether the job runs (attClearEnable), how many
 * days versions are kept (attKeepDays), how many are moved per run (attClearCount) and where
 * they go (rootType "0": kmss.resource.path/temphistoryatt, else rootPath).
 */
public class SysAttMainHistoryConfig extends BaseAppConfig {

	public SysAttMainHistoryConfig() throws Exception {
		super();
	}

	public static SysAttMainHistoryConfig newInstance() throws Exception {
		return new SysAttMainHistoryConfig();
	}

	@Override
	public String getJSPUrl() {
		return "/sys/attachment/sys_att_history_config.jsp";
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("sys-attachment:attachment.history.config");
	}

	public String getAttHistoryEnable() {
		return getValue("attHistoryEnable");
	}

	public String getAttClearEnable() {
		return getValue("attClearEnable");
	}

	public String getAttKeepDays() {
		String days = getValue("attKeepDays");
		return days == null ? "30" : days;
	}

	public String getAttClearCount() {
		String count = getValue("attClearCount");
		return count == null ? "1000" : count;
	}

	public String getRootType() {
		String type = getValue("rootType");
		return type == null ? "0" : type;
	}

	public String getRootPath() {
		return getValue("rootPath");
	}
}

/*
 * Typed access to the recycle-bin application settings, each read through BaseAppConfig.getValue
 * with a default replacing a missing or empty value. getJSPUrl names the page that edits these
 * settings and getModelDesc supplies its title from the sys-recycle resource bundle.
 */
package com.selnotix.kmss.sys.recycle.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SoftDeleteConfig extends BaseAppConfig {

	public static final Log logger = LogFactory.getLog(SoftDeleteConfig.class);

	public SoftDeleteConfig() throws Exception {
	}

	@Override
	public void save() throws Exception {
		super.save();
	}

	public String getSoftDeleteConfigEnableModules() {
		String softDeleteConfigEnableModules = getValue(
				"softDeleteConfigEnableModules");
		// An unset value becomes the empty string, so callers such as a split on ';' need no null
		// check.
		if (StringUtil.isNull(softDeleteConfigEnableModules)) {
			softDeleteConfigEnableModules = "";
		}
		return softDeleteConfigEnableModules;
	}

	public String getSoftDeleteConfigEnable() {
		String softDeleteConfigEnable = getValue(
				"softDeleteConfigEnable");
		// Gives the string "false", not a boolean, when the setting is absent; callers must
		// compare text.
		if (StringUtil.isNull(softDeleteConfigEnable)) {
			softDeleteConfigEnable = "false";
		}
		return softDeleteConfigEnable;
	}

	public String getClearRecycleByDay() {
		String clearRecycleByDay = getValue("clearRecycleByDay");
		// Empty means no day count is set; the value is not parsed here, so non-numeric text
		// passes through unchanged.
		if (StringUtil.isNull(clearRecycleByDay)) {
			clearRecycleByDay = "";
		}
		return clearRecycleByDay;
	}

	@Override
	public String getJSPUrl() {
		return "sys/recycle/config/config.jsp";
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("sys-recycle:config.setting");
	}
}

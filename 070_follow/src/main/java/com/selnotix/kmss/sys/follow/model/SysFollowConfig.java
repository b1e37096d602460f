/*
 * Exposes the follow module's application settings as typed accessors over the key-value store
 * inherited from BaseAppConfig. It uses the same property names as SysFollowConfigForm. The two
 * day counts fall back to defaults when unset, while the notification type has no fallback.
 */
package com.selnotix.kmss.sys.follow.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class SysFollowConfig extends BaseAppConfig {

	public SysFollowConfig() throws Exception {
	}

	@Override
    public String getJSPUrl() {
		return "";
	}

	/**
	 * When StringUtil.isNotNull rejects the stored value, the default "7" is returned instead.
	 * Callers therefore always receive a day count, even before anything has been saved.
	 */
	public String getAlreadFollowDay() {
		String alreadFollowDay = this.getValue("alreadFollowDay");
		if (StringUtil.isNotNull(alreadFollowDay))
			return alreadFollowDay;
		else
			return "7";
	}

	public void setAlreadFollowDay(String alreadFollowDay) {
		this.setValue("alreadFollowDay", alreadFollowDay);
	}

	/**
	 * The same fallback pattern as alreadFollowDay, with a default of "60".
	 */
	public String getUnReadFollowDay() {
		String unReadFollowDay = this.getValue("unReadFollowDay");
		if (StringUtil.isNotNull(unReadFollowDay))
			return unReadFollowDay;
		else
			return "60";
	}

	public void setUnReadFollowDay(String unReadFollowDay) {
		this.setValue("unReadFollowDay", unReadFollowDay);
	}
	
	/**
	 * Returns the stored value as it is, with no default, so callers must handle it being absent.
	 */
	public String getDefaultNotifyType() {
		return this.getValue("defaultNotifyType");
	}
	
	public void setDefaultNotifyType(String defaultNotifyType) {
		this.setValue("defaultNotifyType", defaultNotifyType);
	}

	@Override
    public String getModelDesc() {
		return ResourceUtil.getString("sys-follow:table.sysFollowConfig");
	}

}

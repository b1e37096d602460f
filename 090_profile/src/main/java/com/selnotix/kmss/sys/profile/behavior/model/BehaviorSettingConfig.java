/*
 * Stores the remote behavior server's address and connection password as app-config values, and
 * derives an isReady flag that is true only when both are present; getJSPUrl names the page for
 * this setting.
 */
package com.selnotix.kmss.sys.profile.behavior.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class BehaviorSettingConfig extends BaseAppConfig {

	public BehaviorSettingConfig() throws Exception {
		super();
		// isReady is stored as the text true or false from the values present at construction; the
		// setters below do not refresh it.
		setValue("isReady", getIsReady()+"");
	}

	@Override
	public String getJSPUrl() {
		return "/sys/profile/maintenance/behavior/config.jsp";
	}

	/**
	 * srv地址
	 */
	public String getBehaviorDNS() {
		return getValue("behaviorDNS");
	}

	public void setBehaviorDNS(String behaviorDNS) {
		setValue("behaviorDNS", behaviorDNS);
	}

	/**
	 * 服务器连接密码 获取服务
	 */
	public String getBehaviorPWD() {
		return getValue("behaviorPWD");
	}

	public void setBehaviorPWD(String behaviorPWD) {
        setValue("behaviorPWD", behaviorPWD);
    }

	/**
	 * 是否可用
	 */
	public boolean getIsReady() {
		// Ready only when StringUtil.isNotNull accepts both the address and the password.
		return (StringUtil.isNotNull(getValue("behaviorDNS")) && StringUtil.isNotNull(getValue("behaviorPWD")));
	}

	public String getModelDesc() {
      return ResourceUtil.getString("sys-profile-behavior:appConfig.BehaviorSettingConfig");
    }
}

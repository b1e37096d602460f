/*
 * Carries the follow module's three reminder settings as strings between the web layer and
 * SysFollowConfig, which has getters and setters under the same property names. Here the day
 * counts stay raw text, and only SysFollowConfig's getters replace unset values with defaults.
 */
package com.selnotix.kmss.sys.follow.forms;

import com.selnotix.kmss.common.forms.BaseForm;

public class SysFollowConfigForm extends BaseForm {

	/**
	 * 超过几天未关注再次提醒的天数
	 */
	protected String alreadFollowDay = null;

	public String getAlreadFollowDay() {
		return alreadFollowDay;
	}

	public void setAlreadFollowDay(String alreadFollowDay) {
		this.alreadFollowDay = alreadFollowDay;
	}

	/**
	 * 超过几天未关注再次提醒的天数
	 */
	protected String unReadFollowDay = null;

	public String getUnReadFollowDay() {
		return unReadFollowDay;
	}

	public void setUnReadFollowDay(String unReadFollowDay) {
		this.unReadFollowDay = unReadFollowDay;
	}

	/**
	 * 默认通知方式
	 */
	private String defaultNotifyType;

	public String getDefaultNotifyType() {
		return defaultNotifyType;
	}

	public void setDefaultNotifyType(String defaultNotifyType) {
		this.defaultNotifyType = defaultNotifyType;
	}
}

/*
 * Mail sending settings stored through BaseAppConfig. On construction, each key in KEYS without a
 * saved value takes the value of the same key from the system configuration file. A saved value
 * always wins, and a key blank in both places stays blank.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 邮件发送设置（服务器、账号、发件人、每批收件人数等，键为kmss.notify.mail*）。未保存的项取系统配置
 * 文件中的同名配置。
 */
public class SysNotifyMailSetting extends BaseAppConfig {

	/**
	 * The eleven keys eligible for the configuration-file fallback; keys outside this list get
	 * none.
	 */
	private static final String[] KEYS = { "kmss.notify.mailHost",
			"kmss.notify.mailHost.agreement", "kmss.notify.mailUsername",
			"kmss.notify.mailPassword", "kmss.notify.mailDefaultEncoding",
			"kmss.notify.mailSmtpAuth", "kmss.notify.mailTimeout", "kmss.notify.mailFrom",
			"kmss.notify.mailFromDefault", "kmss.notify.mailSendtoCount",
			"kmss.notify.mailSendAddressRegular" };

	public SysNotifyMailSetting() throws Exception {
		super();
		for (String key : KEYS) {
			// Null or empty counts as unset here, so an empty saved value is also replaced.
			if (StringUtil.isNull(super.getValue(key))) {
				String value = ResourceUtil.getKmssConfigString(key);
				// Copies only non-empty file values, so a missing file entry never overwrites with
				// blank.
				if (StringUtil.isNotNull(value)) {
					super.setValue(key, value);
				}
			}
		}
	}

	@Override
	public String getValue(String key) {
		return super.getValue(key);
	}

	@Override
	public String getJSPUrl() {
		// Page where administrators edit these settings.
		return "/sys/notify/sys_notify_todo/sysNotifyTodo_mail_setting.jsp";
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("sys-notify:sysNotifyTodo.param.config");
	}
}

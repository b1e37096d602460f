package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * @描述：在线用户定时通知的参数设置
 */
public class SysLogOnlineNotifyConfig extends BaseAppConfig {

	public SysLogOnlineNotifyConfig() throws Exception {
		super();
		String notifyType = "";
		notifyType = super.getValue("notifyType");
		if (StringUtil.isNull(notifyType)) {
			notifyType = "todo";
		}
		super.setValue("notifyType", notifyType);
	}

	@Override
	public String getJSPUrl() {
		return "/sys/log/sys_log_online/sysLogOnlineNotifyConfig.jsp";
	}

	public void setNotifyType(String notifyType) {
		setValue("notifyType", notifyType);
	}

	public String getNotifyType() {
		String notifyType = "";
		notifyType = super.getValue("notifyType");
		if (StringUtil.isNull(notifyType)) {
			notifyType = "todo";
			return notifyType;
		} else {
			return getValue("notifyType");
		}
	}

	/**
	 * Ids and names are stored as two independent strings, and nothing here keeps them aligned.
	 */
	public String getNotifyTargetIds() {
		return getValue("notifyTargetIds");
	}

	public void setNotifyTargetIds(String notifyTargetIds) {
		setValue("notifyTargetIds", notifyTargetIds);
	}

	public String getNotifyTargetNames() {
		return getValue("notifyTargetNames");
	}

	public void setNotifyTargetNames(String notifyTargetNames) {
		setValue("notifyTargetNames", notifyTargetNames);
	}

	/**
	 * @描述：获得通知参数设置规则描述
	 * @return String
	 */
	public String getModelDesc() {
		return ResourceUtil.getString("sys-log:sysLogOnline.NotifyConfig.set");
	}
}

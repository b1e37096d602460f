/*
 * Keeps the time of the last log update as a string of epoch milliseconds; setLastUpdateTime
 * stamps the current time and getLastUpdateTime parses it back, returning null when the key is
 * absent.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

import java.util.Date;

/**
 * @描述：记录日志最后更新时间的配置
 */
public class SysLogUpdateConfig extends BaseAppConfig {

	public SysLogUpdateConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return "";
	}

	public Date getLastUpdateTime() {
		String value = getValue("lastUpdateTime");
		if (value != null) {
			// A stored value that is not numeric makes Long.valueOf throw NumberFormatException.
			return new Date(Long.valueOf(value));
		}
		return null;
	}

	public void setLastUpdateTime() {
		setValue("lastUpdateTime", new Date().getTime() + "");
	}

}

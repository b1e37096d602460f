/*
 * Exposes three calendar settings (a start time, an end time and a keep-day value) as string-keyed
 * entries of a BaseAppConfig. getJSPUrl gives the page used to edit them.
 */
package com.selnotix.kmss.sys.calendar.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

public class SysCalendarBaseConfig extends BaseAppConfig {

	public SysCalendarBaseConfig() throws Exception {
		super();
	}

	public String getJSPUrl() {
		return "/sys/calendar/sys_calendar_base_config/sysCalendarBaseConfig_edit.jsp";
	}
	
	/**
	 * Values pass through as strings, with no parsing or range check here.
	 */
	public String getFdStartTime() {
		return getValue("fdStartTime");
	}

	public void setFdStartTime(String fdStartTime) {
		setValue("fdStartTime", fdStartTime);
	}
	
	public String getFdEndTime() {
		return getValue("fdEndTime");
	}

	public void setFdEndTime(String fdEndTime) {
		setValue("fdEndTime", fdEndTime);
	}
	
	public String getFdKeepDay() {
		return getValue("fdKeepDay");
	}

	public void setFdKeepDay(String fdKeepDay) {
		setValue("fdKeepDay", fdKeepDay);
	}

}

/*
 * Exposes the agenda module's global settings as string values held in the inherited
 * application-config store, each read and written under a fixed key through a getter/setter pair.
 * Values are never converted here, so callers parse the minute step, week start day and
 * authorisation date themselves.
 */
package com.selnotix.kmss.sys.agenda.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * 功能范围:全局参数设置
 */
public class SysAgendaBaseConfig extends BaseAppConfig {

	public SysAgendaBaseConfig() throws Exception {
	}

	@Override
	public String getJSPUrl() {
		return null;
	}

	/**
	 * 获取周几为一周第一天
	 * @return
	 */
	public String getCalendarWeekStartDate() {
		// The getter and setter for each setting must use identical key text; a mismatch would
		// read a key that no setter ever writes.
		return getValue("calendarWeekStartDate");
	}

	/**
	 * 设置周几为一周第一天

	 * @param calendarWeekStartDate
	 */
	public void setCalendarWeekStartDate(String calendarWeekStartDate) {
		setValue("calendarWeekStartDate", calendarWeekStartDate);
	}

	/**
	 * 获取日程展示样式

	 * @return
	 */
	public String getCalendarDisplayType() {
		return getValue("calendarDisplayType");
	}

	/**
	 * 设置日程展示样式
	 * @param calendarDisplayType
	 */
	public void setCalendarDisplayType(String calendarDisplayType) {
		setValue("calendarDisplayType", calendarDisplayType);
	}

	/**
	 * 获取时间间隔分钟数
	 * @return
	 */
	public String getCalendarMinuteStep() {
		return getValue("calendarMinuteStep");
	}

	/**
	 * 设置时间间隔分钟数
	 * @param calendarMinuteStep
	 */
	public void setCalendarMinuteStep(String calendarMinuteStep) {
		setValue("calendarMinuteStep", calendarMinuteStep);
	}
	
	/**
	 * 获取更新授权日期
	 * @return
	 */
	public String getUpdateAuthDate() {
		return getValue("updateAuthDate");
	}

	/**
	 * 设置更新授权日期
	 * @param updateAuthDate
	 */
	public void setUpdateAuthDate(String updateAuthDate) {
		setValue("updateAuthDate", updateAuthDate);
	}

	@Override
	public String getModelDesc() {
		// The description is looked up by resource key through ResourceUtil rather than written as
		// a literal.
		return ResourceUtil.getString("km-calendar:kmCalendarBaseConfig.timeParameter.setting");
	}

}
